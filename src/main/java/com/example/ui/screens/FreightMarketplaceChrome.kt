/*
 * Draws the shared chrome for the freight marketplace screens: a branded top header and a
 * five-item bottom navigation bar. FreightReferenceAHeader and FreightMarketplaceTopBar both
 * delegate to FreightBrandedHeader, which lays out a back button, a brand block,
 * FreightLanguageSegmentedToggle and the screen title over a backdrop. Nothing here holds state.
 * Language, the selected tab, the enabled flag and every click handler come from the caller, so
 * the UI changes only when the caller recomposes with new values. Test tags are either fixed
 * strings or defaults the caller can override, and UI tests depend on their exact text.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceHeaderSurface
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceNavDivider
import com.example.ui.theme.marketplaceNavInactiveTint
import com.example.ui.theme.marketplaceNavSelectedBg
import com.example.ui.theme.marketplaceNavSelectedTint
import com.example.ui.theme.marketplaceNavSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.FreightBottomTab

/**
 * Draws a two-segment MM/EN pill that acts as a single button. A tap anywhere on it calls
 * onToggleLanguage, which is not told which segment was hit, so the caller must switch the
 * language itself.
 */
@Composable
fun FreightLanguageSegmentedToggle(
    language: AppLanguage,
    onToggleLanguage: () -> Unit,
    tag: String = "freight_marketplace_language_toggle",
) {
    // Any language value other than BURMESE counts as English here, so the EN segment is
    // highlighted for every non-Burmese value.
    val isBurmese = language == AppLanguage.BURMESE
    // Remembered so the same interaction source survives recomposition. With indication = null,
    // taps draw no ripple, and the segment colors are the only visual state.
    val source = remember { MutableInteractionSource() }
    // heightIn(min = 48.dp) on the outer Box gives a touch target of at least 48dp even though the
    // pill itself is shorter; the Box centers the pill inside that area.
    Box(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = onToggleLanguage,
            )
            .testTag(tag),
        contentAlignment = Alignment.Center,
    ) {
        // RoundedCornerShape(50) is a percentage, so the pill gets fully rounded ends whatever
        // height its text gives it.
        Surface(
            shape = RoundedCornerShape(50),
            color = marketplaceLayeredCardSurface.copy(alpha = 0.96f),
            border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.85f)),
            shadowElevation = 1.dp,
        ) {
            Row(
                modifier = Modifier.padding(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both segments read the same flag with opposite values, so exactly one is
                // highlighted at a time; the labels are fixed and not localized.
                LanguageSegmentChip("MM", isSelected = isBurmese)
                LanguageSegmentChip("EN", isSelected = !isBurmese)
            }
        }
    }
}

/**
 * Draws one segment, styled only by isSelected: primary blue fill with white text when selected,
 * transparent with navy text otherwise. It has no click handling of its own; taps are handled by
 * the enclosing toggle.
 */
@Composable
private fun LanguageSegmentChip(
    label: String,
    isSelected: Boolean,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (isSelected) marketplacePrimaryBlue else Color.Transparent)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (isSelected) Color.White else marketplaceNavyText,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
    }
}

/**
 * Lays out the header as a status-bar-padded row (back button, brand block, language toggle), then
 * the title on its own line, then a bottom divider. The brand strings and all test tags have
 * defaults, so callers normally pass only the title, the language and the two callbacks.
 */
@Composable
fun FreightBrandedHeader(
    title: String,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    backButtonTag: String = "freight_back_button",
    titleTag: String = "freight_header_title",
    brandName: String = "Origin Myanmar",
    brandSubtitle: String = "Freight Marketplace",
    languageToggleTag: String = "freight_marketplace_language_toggle",
) {
    Surface(
        color = marketplaceHeaderSurface,
        shadowElevation = 2.dp,
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The backdrop comes before the Column, so it is drawn behind it. matchParentSize
            // sizes it to the Box after the Column is measured, so the backdrop never changes the
            // header's height.
            FreightHeaderLandscapeBackdrop(modifier = Modifier.matchParentSize())
            Column(modifier = Modifier.fillMaxWidth()) {
                // statusBarsPadding is on this row only, so the content clears the status bar
                // while the backdrop and surface color still extend behind it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 2.dp, top = 2.dp, end = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier
                            .size(48.dp)
                            .testTag(backButtonTag),
                    ) {
                        // The "Back" description is a fixed English string and does not follow the
                        // language parameter.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = marketplacePrimaryBlue,
                        )
                    }
                    // weight(1f) gives the brand block all the width left after the back button
                    // and toggle, so long brand strings ellipsize instead of pushing the toggle
                    // off screen. height(IntrinsicSize.Min) sets the row to its tallest child's
                    // height, which gives the divider's fillMaxHeight a finite height to fill.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(IntrinsicSize.Min)
                            .padding(end = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        OriginMyanmarBrandMark(modifier = Modifier.size(30.dp))
                        // The divider spans the height of the brand text column minus 3dp at the
                        // top and bottom.
                        VerticalDivider(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(vertical = 3.dp),
                            thickness = 1.dp,
                            color = marketplaceCyanBorder.copy(alpha = 0.85f),
                        )
                        Column(verticalArrangement = Arrangement.Center) {
                            Text(
                                text = brandName,
                                color = marketplaceNavyText,
                                style = MaterialTheme.typography.titleSmall.copy(
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 16.sp,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                text = brandSubtitle,
                                color = marketplacePrimaryBlue,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 10.5.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    lineHeight = 13.sp,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    FreightLanguageSegmentedToggle(
                        language = language,
                        onToggleLanguage = onToggleLanguage,
                        tag = languageToggleTag,
                    )
                }
                // The title is padded 16dp on both sides and may wrap to two lines before it
                // ellipsizes, unlike the single-line brand texts above it.
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 1.dp, end = 16.dp, bottom = 7.dp)
                        .testTag(titleTag),
                    color = marketplaceNavyText,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 17.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 22.sp,
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                HorizontalDivider(
                    thickness = 1.dp,
                    color = marketplaceBorderStrong.copy(alpha = 0.78f),
                )
            }
        }
    }
}

@Composable
fun FreightReferenceAHeader(
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    backButtonTag: String = "freight_marketplace_back_button",
) {
    // Takes the title from FreightStrings.mainHeaderTitle for the current language and sets a
    // different default back tag ("freight_marketplace_back_button") from FreightBrandedHeader's.
    // The brand texts, title tag and toggle tag keep FreightBrandedHeader's defaults.
    FreightBrandedHeader(
        title = FreightStrings.mainHeaderTitle(language),
        language = language,
        onBack = onBack,
        onToggleLanguage = onToggleLanguage,
        backButtonTag = backButtonTag,
    )
}

@Composable
fun FreightMarketplaceTopBar(
    title: String,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    backButtonTag: String = "freight_back_button",
) {
    // Passes the caller's title straight through, with the same default back tag as
    // FreightBrandedHeader. The brand texts, title tag and toggle tag cannot be overridden through
    // this wrapper.
    FreightBrandedHeader(
        title = title,
        language = language,
        onBack = onBack,
        onToggleLanguage = onToggleLanguage,
        backButtonTag = backButtonTag,
    )
}

/**
 * Shows five equal-width items, each given weight(1f). An item is highlighted when selectedTab
 * matches it, and enabled applies to all five at once. The bar only reports clicks through its
 * callbacks and does not change selectedTab itself.
 */
@Composable
fun FreightBottomNavigationBar(
    language: AppLanguage,
    selectedTab: FreightBottomTab = FreightBottomTab.HOME,
    enabled: Boolean = true,
    onHomeClick: () -> Unit,
    onSearchClick: () -> Unit,
    onPostClick: () -> Unit,
    onMyAdsClick: () -> Unit,
    onAccountClick: () -> Unit,
) {
    val isBurmese = language == AppLanguage.BURMESE
    // The POST item is highlighted like any other tab whenever selectedTab is POST, even though
    // its test tag uses the action prefix.
    val post = selectedTab == FreightBottomTab.POST
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("freight_bottom_nav_card"),
        color = marketplaceNavSurface,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            HorizontalDivider(
                thickness = 1.dp,
                color = marketplaceNavDivider,
            )
            // navigationBarsPadding keeps the items above the system navigation bar, while the
            // Surface color still extends behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Home and Account reuse their label as the content description. Search, Post and
                // My Ads each read a separate description string from FreightStrings.
                FreightBottomNavItem(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Default.Home,
                    label = FreightStrings.navHomeLabel(language),
                    contentDescription = FreightStrings.navHomeLabel(language),
                    selected = selectedTab == FreightBottomTab.HOME,
                    enabled = enabled,
                    isBurmese = isBurmese,
                    onClick = onHomeClick,
                    tag = "freight_nav_home",
                )
                FreightBottomNavItem(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Default.Search,
                    label = FreightStrings.navSearchLabel(language),
                    contentDescription = FreightStrings.actionSearchFreight(language),
                    selected = selectedTab == FreightBottomTab.SEARCH,
                    enabled = enabled,
                    isBurmese = isBurmese,
                    onClick = onSearchClick,
                    tag = "freight_nav_search",
                )
                // The Post and My Ads tags use the "freight_action_" prefix rather than
                // "freight_nav_", and tests must match these exact strings.
                FreightBottomNavItem(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Default.Add,
                    label = FreightStrings.navPostLabel(language),
                    contentDescription = FreightStrings.actionPostFreight(language),
                    selected = post,
                    enabled = enabled,
                    isBurmese = isBurmese,
                    onClick = onPostClick,
                    tag = "freight_action_post",
                )
                FreightBottomNavItem(
                    modifier = Modifier.weight(1f),
                    icon = Icons.AutoMirrored.Filled.ListAlt,
                    label = FreightStrings.navMyAdsLabel(language),
                    contentDescription = FreightStrings.navMyAdsContentDescription(language),
                    selected = selectedTab == FreightBottomTab.MY_ADS,
                    enabled = enabled,
                    isBurmese = isBurmese,
                    onClick = onMyAdsClick,
                    tag = "freight_action_my_ads",
                )
                FreightBottomNavItem(
                    modifier = Modifier.weight(1f),
                    icon = Icons.Outlined.Person,
                    label = FreightStrings.navAccountLabel(language),
                    contentDescription = FreightStrings.navAccountLabel(language),
                    selected = selectedTab == FreightBottomTab.ACCOUNT,
                    enabled = enabled,
                    isBurmese = isBurmese,
                    onClick = onAccountClick,
                    tag = "freight_nav_account",
                )
            }
        }
    }
}

/**
 * Renders one bottom-bar entry: an icon above a single-line label on a rounded Surface. The
 * Surface owns the click and the disabled state, and the selected state sets the background, tint
 * and font weight.
 */
@Composable
private fun FreightBottomNavItem(
    icon: ImageVector,
    label: String,
    contentDescription: String,
    selected: Boolean,
    enabled: Boolean,
    isBurmese: Boolean,
    onClick: () -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
) {
    val iconTint = if (selected) marketplaceNavSelectedTint else marketplaceNavInactiveTint
    // copy(alpha = …) replaces the color's alpha rather than multiplying it. For example, a
    // disabled item draws its tint at exactly 0.48 alpha, whether or not it is selected.
    val contentAlpha = if (enabled) 1f else 0.48f

    val tint = iconTint.copy(alpha = contentAlpha)
    // Produces the same color as tint, so the icon and label always dim and highlight together.
    val labelColor = (if (selected) marketplaceNavSelectedTint else marketplaceNavInactiveTint).copy(alpha = contentAlpha)
    // When enabled is false, the Surface ignores clicks, but the selected background is still
    // drawn, so a disabled bar can still show the current tab.
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
                this.selected = selected
            }
            .testTag(tag),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        color = if (selected) marketplaceNavSelectedBg else Color.Transparent,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tint,
            )
            Spacer(Modifier.height(1.dp))
            Text(
                text = label,
                color = labelColor,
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
