package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSaudiAmberBorder
import com.example.ui.theme.marketplaceSecondaryButtonBorder

// Content of the owner's ad detail screen: the compact summary card, the layered
// status panel and the action buttons that depend on the listing's status.
@Composable
internal fun VehicleOwnerAdDetailContent(
    scrollState: ScrollState,
    listing: VehicleListing,
    language: AppLanguage,
    onMarkSold: () -> Unit,
    onHide: () -> Unit,
    showComingSoonDialog: MutableState<Boolean>,
    innerPadding: PaddingValues,
) {
    // Order matters: the scaffold insets are applied outside the scroll so they stay fixed, while
    // the inner 12dp padding is inside the scroll and moves with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fillMaxWidth followed by widthIn caps the content at 620dp on wide screens. The outer
        // column's CenterHorizontally then centres the capped block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 620.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            VehicleCompactSummaryCard(listing, language, {})
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = marketplaceLayeredCardSurface,
                border = BorderStroke(1.dp, marketplaceCyanBorder),
            ) {
                AdDetailSummarySection(
                    listing = listing,
                    language = language,
                    onMarkSold = onMarkSold,
                    onHide = onHide,
                    showComingSoonDialog = showComingSoonDialog,
                )
            }
        }
    }
}

@Composable
private fun AdDetailSummarySection(
    listing: VehicleListing,
    language: AppLanguage,
    onMarkSold: () -> Unit,
    onHide: () -> Unit,
    showComingSoonDialog: MutableState<Boolean>,
) {
    // The brush is applied before the padding, so the gradient also fills the 14dp padded edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(brush = freightCardSurfaceBrush)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header reads as "<status badge> • <plan tier>", with both parts localized for the
        // given language.
        Text(
            text = VehicleStrings.statusBadgeLabel(listing.status, language) + " • " +
                listing.planTier.displayName(language),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = marketplaceNavyText,
        )
        // The owner actions appear only for an ACTIVE listing. Any other status shows just the
        // header line, plus the notice below when HIDDEN.
        if (listing.status == VehicleListingStatus.ACTIVE) {
            // Each action keeps at least a 48dp touch height even if the text is short. The
            // testTag strings are matched by UI tests, so renaming them breaks those tests.
            Surface(
                onClick = onMarkSold,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_mark_sold_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                contentColor = Color.White,
                shadowElevation = 2.dp,
            ) {
                Text(
                    text = VehicleStrings.markAsSold(language),
                    modifier = Modifier.padding(12.dp),
                )
            }
            Surface(
                onClick = onHide,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_hide_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                border = BorderStroke(1.2.dp, marketplaceSecondaryButtonBorder),
            ) {
                Text(
                    text = VehicleStrings.hideAdAction(language),
                    modifier = Modifier.padding(12.dp),
                )
            }
            // Upgrade has no callback of its own. It only sets the caller-owned dialog flag, and
            // the caller decides when to show and reset the dialog.
            Surface(
                onClick = { showComingSoonDialog.value = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_owner_upgrade_button"),
                shape = RoundedCornerShape(12.dp),
                color = Color.Transparent,
                border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
            ) {
                Text(
                    text = VehicleStrings.upgradeBoost(language),
                    modifier = Modifier.padding(12.dp),
                )
            }
        }
        // The hidden notice is informational only and offers no action to unhide the listing.
        if (listing.status == VehicleListingStatus.HIDDEN) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = Color.Transparent,
                border = BorderStroke(1.dp, marketplacePendingYellowBorder),
            ) {
                Text(
                    text = VehicleStrings.adHiddenNotice(language),
                    modifier = Modifier.padding(10.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = marketplaceSaudiAmberBorder,
                )
            }
        }
    }
}
