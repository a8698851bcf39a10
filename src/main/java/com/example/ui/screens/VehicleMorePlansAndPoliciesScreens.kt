/*
 * Draws three scrolling vehicle screens: a plan list, a single-plan detail page and a
 * policies-and-terms page. Each one is a Scaffold with a VehicleBrandedHeader top bar, a bottom
 * bar supplied by the caller, a transparent container and a centred column at most 620dp wide that
 * always begins with DraftReviewNoticeCard. All text comes from VehicleDraftContent and
 * VehicleStrings, chosen by the AppLanguage passed in. The list screen only reports a tapped tier
 * through onSelectPlan. VehiclePlanDetailScreen then finds the page for that tier in the same
 * planGuidePages list, so a tier taken from a list card has a matching page.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.localization.AppLanguage
import com.example.localization.VehicleDraftContent
import com.example.localization.VehicleStrings
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceAquaTint
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAmberDiagonalBrush
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePendingYellowText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText

/**
 * Lists every plan guide page as a tappable card showing the tier name, its price and a duration
 * line. The screen does not navigate itself: a tap only passes the page's tier to onSelectPlan.
 * The default scroll state is remembered at this call site, so a caller that wants the position
 * kept across navigation must hoist its own ScrollState and pass it in.
 */
@Composable
fun VehiclePlansBenefitsListScreen(
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onSelectPlan: (VehiclePlanTier) -> Unit,
    bottomBar: @Composable () -> Unit,
    state: ScrollState = rememberScrollState(),
) {
    // The transparent containerColor lets whatever is drawn behind the Scaffold show through. The
    // modifier order below matters: padding(innerPadding) comes before verticalScroll, so the
    // scrolling viewport stays clear of the header and bottom bar. The 12dp padding comes after
    // it, so that margin is part of the scrolled content.
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.moreRowPlansAndBenefits(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(state)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // fillMaxWidth after widthIn(max = 620.dp) fills narrow screens but caps wide ones,
            // and the parent's CenterHorizontally centres the result. For example, on a 900dp
            // window the available width is 900 - 24 = 876dp, so this column is 620dp wide with
            // 128dp of space on each side.
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The review banner is placed first on all three screens, ahead of any plan or
                // policy content.
                DraftReviewNoticeCard(language)

                // One card is drawn per guide page, in list order; if the list is empty, only the
                // banner appears. Test tags are built from tier.wireValue, so they are distinct
                // only while no two pages share a wire value.
                VehicleDraftContent.planGuidePages.forEach { page ->
                    Surface(
                        onClick = { onSelectPlan(page.tier) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_more_plan_card_${page.tier.wireValue}"),
                        shape = RoundedCornerShape(16.dp),
                        color = marketplaceLayeredCardSurface,
                        border = BorderStroke(1.1.dp, marketplaceBorderStrong),
                        shadowElevation = 2.dp,
                    ) {
                        // Surface clips its content to its shape, so this brush background follows
                        // the card's 16dp rounded corners instead of spilling past them.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(freightCardSurfaceBrush)
                                .padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // SpaceBetween pushes the tier name to the start and the price to the
                            // end of the same line, both centred vertically.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = page.tier.displayName(language),
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.Bold,
                                    ),
                                    color = marketplaceNavyText,
                                )
                                // The price comes from the tier's priceMmk and is formatted for
                                // the current language by VehicleMarketplaceRules.formatMmk.
                                Text(
                                    text = VehicleMarketplaceRules.formatMmk(page.tier.priceMmk, language),
                                    style = MaterialTheme.typography.titleSmall.copy(
                                        fontWeight = FontWeight.ExtraBold,
                                    ),
                                    color = marketplacePrimaryBlue,
                                )
                            }
                            // The duration line is read from the guide page, not from the tier, so
                            // its wording is owned by the draft content.
                            Text(
                                text = page.priceDuration(language),
                                style = MaterialTheme.typography.bodySmall,
                                color = marketplaceSlateText,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the guide page for one tier, using the same shell as the list screen but with 12dp
 * spacing. The header title is the tier's display name. The page lookup below runs on every
 * recomposition and scans planGuidePages from the start, taking the first page whose tier equals
 * the one passed in.
 */
@Composable
fun VehiclePlanDetailScreen(
    tier: VehiclePlanTier,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
    state: ScrollState = rememberScrollState(),
) {
    // Throws NoSuchElementException when no guide page exists for the tier.
    val page = VehicleDraftContent.planGuidePages.first { it.tier == tier }
    // page.tier is used for the title; it equals tier because the lookup matched on it.
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = page.tier.displayName(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(state)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                DraftReviewNoticeCard(language)
                // The explanation card receives the page that was already found, so no second
                // lookup happens.
                VehiclePlanExplanationCard(page, language)
            }
        }
    }
}

/**
 * Renders a non-clickable card for one plan page. The top is a 106dp tinted band showing a faded
 * truck image, with the heading and price-duration text in its lower-left corner. Below the band
 * come five labelled points read from the page. The function is public and takes the page
 * directly, so a caller that already holds a page can show it without the tier lookup.
 */
@Composable
fun VehiclePlanExplanationCard(
    page: VehicleDraftContent.VehiclePlanGuidePage,
    language: AppLanguage,
) {
    // Unlike the list cards, this Surface has no onClick and no shadow; its test tag is keyed by
    // the page's tier wireValue.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_plan_detail_card_${page.tier.wireValue}"),
        shape = RoundedCornerShape(16.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.2.dp, marketplaceBorderStrong),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The clip comes before the background so the aqua tint is cut to the same top 16dp
            // corners as the Surface. Only the top corners are rounded, because the band sits at
            // the top of the card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(106.dp)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(marketplaceAquaTint),
                contentAlignment = Alignment.TopStart,
            ) {
                // The image is decorative: its null contentDescription keeps it out of
                // accessibility output. matchParentSize lets it fill the band without affecting
                // the Box's size, which is fixed by height(106.dp). Crop fills the band and trims
                // any overflow, and alpha 0.28 keeps the text on top readable.
                Image(
                    painter = painterResource(id = R.drawable.img_home_highway_truck),
                    contentDescription = null,
                    modifier = Modifier
                        .matchParentSize()
                        .alpha(0.28f),
                    contentScale = ContentScale.Crop,
                )
                // align(BottomStart) pins the text block to the lower-left of the band, on top of
                // the image drawn before it.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = page.heading(language),
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.ExtraBold,
                        ),
                        color = marketplaceNavyText,
                    )
                    Text(
                        text = page.priceDuration(language),
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = marketplacePrimaryBlue,
                    )
                }
            }

            // This padded column holds the five detail points in a fixed order, with 8dp between
            // them.
            Column(
                modifier = Modifier
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each label is picked inline: AppLanguage.BURMESE gets an escaped Unicode
                // literal, and any other language gets the English text. The value is always read
                // from the page for the current language.
                DraftDetailPoint(
                    label = if (language == AppLanguage.BURMESE) "\u101e\u1004\u1037\u103a\u101c\u103b\u1031\u102c\u103a\u101e\u1030\u1019\u103b\u102c\u1038" else "Who may benefit",
                    value = page.whoMayBenefit(language),
                )
                DraftDetailPoint(
                    label = if (language == AppLanguage.BURMESE) "\u1015\u103c\u101e\u1015\u102f\u1036" else "How it appears",
                    value = page.howItAppears(language),
                )
                DraftDetailPoint(
                    label = if (language == AppLanguage.BURMESE) "\u1005\u1010\u1004\u103a\u101e\u1000\u103a\u101d\u1004\u103a\u1001\u103b\u102d\u1014\u103a" else "When it begins",
                    value = page.whenItBegins(language),
                )
                DraftDetailPoint(
                    label = if (language == AppLanguage.BURMESE) "\u101e\u1000\u103a\u1010\u1019\u103a\u1038\u1000\u102f\u1014\u103a\u1015\u103c\u102e\u1038\u1014\u1031\u102c\u1000\u103a" else "After expiry",
                    value = page.afterExpiry(language),
                )
                // The fifth and last point follows the same label rule as the four above it.
                DraftDetailPoint(
                    label = if (language == AppLanguage.BURMESE) "\u101e\u1010\u102d\u1015\u103c\u102f\u101b\u1014\u103a" else "Fair-use caution",
                    value = page.fairUseCaution(language),
                )
            }
        }
    }
}

/**
 * Shows every policy section as a non-clickable card with a heading and a body, under the review
 * banner. The shell, width cap and padding order match the plan list screen. The cards use a cyan
 * border and 14dp corners, and the container carries a test tag of its own.
 */
@Composable
fun VehiclePoliciesTermsScreen(
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit,
    state: ScrollState = rememberScrollState(),
) {
    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.moreRowPoliciesAndTerms(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent,
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(state)
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth()
                    .testTag("vehicle_policies_terms_container"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                DraftReviewNoticeCard(language)

                // Sections render in list order, each tagged by section.code; tags are distinct
                // only while codes are.
                VehicleDraftContent.policySections.forEach { section: VehicleDraftContent.PolicySectionDraft ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("vehicle_policy_section_${section.code}"),
                        shape = RoundedCornerShape(14.dp),
                        color = marketplaceLayeredCardSurface,
                        border = BorderStroke(1.0.dp, marketplaceCyanBorder),
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(freightCardSurfaceBrush)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = section.heading(language),
                                style = MaterialTheme.typography.titleSmall.copy(
                                    fontWeight = FontWeight.Bold,
                                ),
                                color = marketplaceNavyText,
                            )
                            Text(
                                text = section.body(language),
                                style = MaterialTheme.typography.bodySmall,
                                color = marketplaceSlateText,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the amber banner shown at the top of all three screens, with a title and subtitle taken
 * from VehicleDraftContent for the current language. The Surface itself is transparent, so the
 * diagonal brush on the inner column provides the only fill. That brush is clipped to the 12dp
 * shape by the Surface. The banner uses the same test tag on every screen and appears at most once
 * per screen.
 */
@Composable
private fun DraftReviewNoticeCard(language: AppLanguage) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_draft_owner_review_banner"),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(1.2.dp, marketplacePendingYellowBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(marketplacePastelAmberDiagonalBrush)
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = VehicleDraftContent.draftBannerTitle(language),
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.ExtraBold,
                ),
                color = marketplacePendingYellowText,
            )
            Text(
                text = VehicleDraftContent.draftBannerSubtitle(language),
                style = MaterialTheme.typography.bodySmall,
                color = marketplaceNavyText,
            )
        }
    }
}

/**
 * Draws one label-over-value pair in the primary-blue and slate text styles, spaced 2dp apart. It
 * is used only by VehiclePlanExplanationCard. With no width modifier, the pair takes only the
 * width its text needs within the parent.
 */
@Composable
private fun DraftDetailPoint(
    label: String,
    value: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Bold,
            ),
            color = marketplacePrimaryBlue,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall,
            color = marketplaceSlateText,
        )
    }
}
