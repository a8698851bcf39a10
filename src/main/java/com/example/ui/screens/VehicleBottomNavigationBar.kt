/*
 * Draws the marketplace's bottom bar as a divider above a row with one equally weighted item for
 * each VehicleBottomTab entry, in enum order. For each tab, the bar picks an icon and a localized
 * label, works out an optional badge text, and passes these with the selection flag to the private
 * item composable. That composable only draws the item and reports taps. Which tab is active is
 * kept by the caller and flows in through activeTab and out through onSelectTab.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.ui.theme.marketplaceNavDivider
import com.example.ui.theme.marketplaceNavInactiveTint
import com.example.ui.theme.marketplaceNavSelectedBg
import com.example.ui.theme.marketplaceNavSelectedTint
import com.example.ui.theme.marketplaceNavSurface
import com.example.viewmodel.VehicleBottomTab

/**
 * Five tabs in VehicleBottomTab order. Sell shows a dot while an incomplete upload is held, and
 * More shows the unread notification count.
 */
@Composable
fun VehicleBottomNavigationBar(
    language: AppLanguage,
    activeTab: VehicleBottomTab,
    sellHasIncompleteUpload: Boolean,
    unreadNotificationCount: Int,
    onSelectTab: (VehicleBottomTab) -> Unit,
) {
    // Burmese labels get a slightly smaller font in each item.
    val isBurmese = language == AppLanguage.BURMESE
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_bottom_nav"),
        color = marketplaceNavSurface,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A thin divider separates the bar from the content above it.
            HorizontalDivider(thickness = 1.dp, color = marketplaceNavDivider)
            // navigationBarsPadding keeps the items above the system navigation inset, while the
            // Surface colour still extends underneath it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Because the when below is an expression over the enum, adding a VehicleBottomTab
                // entry fails to compile until it is given an icon and a label here.
                VehicleBottomTab.entries.forEach { tab ->
                    val (icon, label) = when (tab) {
                        VehicleBottomTab.HOME -> Icons.Default.Home to VehicleStrings.navHomeLabel(language)
                        VehicleBottomTab.BUY_TRUCK -> Icons.Default.LocalShipping to VehicleStrings.navBuyTruckLabel(language)
                        VehicleBottomTab.SELL_MY_CAR -> Icons.Default.AddCircle to VehicleStrings.navSellMyCarLabel(language)
                        VehicleBottomTab.MY_ADS -> Icons.AutoMirrored.Filled.ListAlt to VehicleStrings.navMyAdsLabel(language)
                        VehicleBottomTab.MORE -> Icons.Default.Menu to VehicleStrings.navMoreLabel(language)
                    }
                    // The badge is encoded as null for no badge, an empty string for a plain dot,
                    // and text for a count. For example, 3 unread notifications gives "3" on More,
                    // while 0 gives null. Sell gets the dot only while an incomplete upload is
                    // held.
                    val badgeText = when {
                        tab == VehicleBottomTab.SELL_MY_CAR && sellHasIncompleteUpload -> ""
                        tab == VehicleBottomTab.MORE && unreadNotificationCount > 0 -> unreadNotificationCount.toString()
                        else -> null
                    }
                    // Each tag comes from the lowercased enum name, so MY_ADS becomes
                    // vehicle_nav_my_ads.
                    VehicleBottomNavItem(
                        modifier = Modifier.weight(1f),
                        icon = icon,
                        label = label,
                        badgeText = badgeText,
                        selected = tab == activeTab,
                        isBurmese = isBurmese,
                        onClick = { onSelectTab(tab) },
                        tag = "vehicle_nav_${tab.name.lowercase()}",
                    )
                }
            }
        }
    }
}

/**
 * Draws one clickable tab with a selection background, an optional badge on the icon, and a
 * single-line label. It keeps no state of its own.
 */
@Composable
private fun VehicleBottomNavItem(
    icon: ImageVector,
    label: String,
    badgeText: String?,
    selected: Boolean,
    isBurmese: Boolean,
    onClick: () -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
) {
    // One tint is shared by the icon and the label, so both switch colour together when selection
    // changes.
    val tint = if (selected) marketplaceNavSelectedTint else marketplaceNavInactiveTint
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = true) {
                this.contentDescription = label
                this.selected = selected
            }
            .testTag(tag),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) marketplaceNavSelectedBg else Color.Transparent,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The badge slot is empty when badgeText is null. Otherwise the badge is anchored to
            // the icon rather than to the label.
            BadgedBox(
                badge = {
                    if (badgeText != null) {
                        // An empty text gives the small dot badge.
                        if (badgeText.isEmpty()) Badge() else Badge { Text(badgeText) }
                    }
                },
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = tint,
                )
            }
            Spacer(Modifier.height(1.dp))
            // Long labels are cut to one line with an ellipsis, so every item keeps the same
            // height within its weighted width.
            Text(
                text = label,
                color = tint,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = if (isBurmese) 10.sp else 10.5.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}
