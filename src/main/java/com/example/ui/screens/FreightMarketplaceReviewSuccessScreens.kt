/*
 * Draws two Compose screens of the freight ad flow from a FreightMarketplaceUiState: a review step
 * that shows the draft ad before it is published, and a success step that summarises the ad after
 * publishing. Each button action goes to a lambda supplied by the caller. The review screen reads
 * only isPublishing and publishError to lock its buttons and report a failure. It builds a
 * temporary FreightPublicAd from the draft to preview the public card, while the success screen
 * reads uiState.publishedAd. formatFreightPriceWithUnit and FreightCompactDetailTile are shared
 * helpers for the price text and the small labelled tiles.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.FreightCargoCategories
import com.example.model.FreightCitySnapshot
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.FreightPublicAd
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import com.example.ui.theme.*
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Review step for the draft in uiState. It shows every field the user entered in one card, then a
 * preview of the public ad card, then any publish error, then the Edit and Publish buttons. The
 * opt-in is needed for FlowRow. While uiState.isPublishing is true, both buttons and the header
 * back action stop responding, so the draft cannot be edited or sent twice mid-request.
 * scrollState is a parameter so the caller can keep the scroll position across recompositions or
 * reset it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FreightReviewConfirmScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onEditForm: () -> Unit,
    onPublish: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // getDisplayName takes a Burmese flag rather than an AppLanguage, so the flag is computed once
    // here and reused for both city names and the weight unit.
    val myanmar = language == AppLanguage.BURMESE
    // These draft selections are nullable until the user picks them. Each use below turns a
    // missing one into an empty string, so the screen still renders with a partial draft.
    val draft = uiState.draft
    val origin = draft.originCity
    val destination = draft.destinationCity
    val cargo = draft.cargoCategory
    val truck = draft.truckType
    val pricingMode = draft.pricingMode
    // The price is re-parsed from the raw input. Blank, non-numeric, decimal or out-of-range text
    // becomes 0. For example, " 45000 " gives 45000, but "45,000" or "45000.5" gives 0 because
    // toLongOrNull accepts neither.
    val priceValue = draft.freightPriceInput.trim().toLongOrNull() ?: 0L

    val cardBorder = marketplaceCyanBorder.copy(alpha = 0.35f)

    // The container is transparent, so whatever the caller draws behind the Scaffold shows
    // through.
    Scaffold(
        topBar = {
            // Going back to the form is blocked while a publish is in flight
            FreightBrandedHeader(
                FreightStrings.reviewTitle(language),
                language,
                { if (!uiState.isPublishing) onEditForm() },
                onToggleLanguage
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // widthIn then fillMaxWidth caps the content at 580.dp on wide screens. The parent
            // column's CenterHorizontally keeps it centred. On narrow screens it simply fills the
            // width.
            Column(
                modifier = Modifier
                    .widthIn(max = 580.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Card holding everything the user typed into the form, including private details
                // such as the contact phone, as opposed to the public preview further down.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("freight_review_full_card"),
                    shape = RoundedCornerShape(16.dp),
                    color = marketplaceLayeredCardSurface,
                    shadowElevation = 3.dp,
                    border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f))
                ) {
                    // The gradient is drawn by this Column rather than through the Surface colour.
                    // Surface clips its content to its shape, so the brush still follows the 16.dp
                    // rounded corners.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(freightCardSurfaceBrush)
                            .padding(11.dp),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            text = FreightStrings.reviewFullEnteredHeading(language),
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            color = marketplaceNavyText
                        )
                        // Route line: a pin icon, then the origin, an arrow and the destination.
                        // An unset city shows as empty text with the arrow still present.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Icons on these screens pass a null contentDescription, so
                            // accessibility services skip them and read only the nearby text.
                            Icon(
                                Icons.Default.LocationOn,
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .size(18.dp),
                                tint = marketplaceBlueAccent
                            )
                            // FlowRow with weight(1f) takes the width left after the pin icon.
                            // When two long city names do not fit on one line, the arrow and the
                            // destination wrap onto the next line instead of being cut off.
                            FlowRow(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(5.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                Text(
                                    origin?.getDisplayName(myanmar) ?: "",
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 16.sp
                                    ),
                                    color = marketplaceNavyText
                                )
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(top = 2.dp)
                                        .size(16.dp),
                                    tint = marketplaceAquaAccent
                                )
                                Text(
                                    destination?.getDisplayName(myanmar) ?: "",
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 16.sp
                                    ),
                                    color = marketplaceNavyText
                                )
                            }
                        }
                        // Tinted box for the price, so it stands out from the smaller detail
                        // tiles.
                        Surface(
                            shape = RoundedCornerShape(11.dp),
                            color = marketplaceAquaTint,
                            border = BorderStroke(1.dp, marketplaceCyanBorder)
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 10.dp, vertical = 7.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Icon(
                                    Icons.Default.Payments,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = marketplacePrimaryBlue
                                )
                                Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                    // The label combines the localized price caption with the
                                    // pricing mode in parentheses. With no mode chosen, the
                                    // parentheses stay empty.
                                    Text(
                                        text = "${FreightStrings.freightPriceLabel(language)} (${pricingMode?.displayName(language) ?: ""})",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = marketplaceSlateText
                                    )
                                    // Uses the parsed priceValue, so input that did not parse
                                    // shows as 0 followed by the unit.
                                    Text(
                                        text = formatFreightPriceWithUnit(priceValue, pricingMode, language),
                                        style = MaterialTheme.typography.titleMedium.copy(
                                            fontSize = 16.5.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        ),
                                        color = marketplacePrimaryBlue
                                    )
                                    // The bag weight line appears only when the mode is PER_BAG
                                    // and an option is set. A bag weight left over from an earlier
                                    // PER_BAG choice stays hidden once another mode is selected.
                                    if (pricingMode == FreightPricingMode.PER_BAG && draft.bagWeightOption != null) {
                                        Text(
                                            text = "${FreightStrings.bagWeightLabel(language)}: ${draft.bagWeightOption?.displayName(language)}",
                                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                                            color = marketplaceNavyText,
                                            modifier = Modifier.testTag("freight_review_bag_weight")
                                        )
                                    }
                                }
                            }
                        }
                        // Loading date and truck type share a row with equal weights.
                        // Alignment.Top keeps the two tiles aligned at the top when one value
                        // wraps and makes its tile taller.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The loading date is formatted by FreightMarketplaceRules, the same
                            // call the success screen uses, so both screens show the date the same
                            // way.
                            FreightCompactDetailTile(
                                icon = Icons.Default.CalendarMonth,
                                label = FreightStrings.loadingDateLabel(language),
                                value = FreightMarketplaceRules.formatLoadingDateDisplay(draft.loadingDate, language),
                                modifier = Modifier.weight(1f)
                            )
                            FreightCompactDetailTile(
                                icon = Icons.Default.LocalShipping,
                                label = FreightStrings.truckTypeLabel(language),
                                value = truck?.displayName(language) ?: "",
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // Falls back to the raw trimmed input when the number does not validate
                        val normalizedPhone = FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(
                            draft.contactPhoneInput
                        ) ?: draft.contactPhoneInput.trim()
                        // The layout depends on whether a cargo weight was entered. With a weight,
                        // category and weight share a row and the phone gets a full-width tile.
                        // Without one, category and phone share a row. For example, "12" gives
                        // three tiles on two rows, while "" gives two tiles on one row.
                        if (draft.cargoWeightInput.isNotBlank()) {
                            // The unit text is picked from the Burmese flag here rather than
                            // through FreightStrings.
                            val weightUnit = if (myanmar) "တန်" else "Metric Tons"
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                FreightCompactDetailTile(
                                    icon = Icons.Default.Inventory2,
                                    label = FreightStrings.cargoCategoryLabel(language),
                                    value = cargo?.displayName(language) ?: "",
                                    modifier = Modifier.weight(1f)
                                )
                                FreightCompactDetailTile(
                                    icon = Icons.Default.Scale,
                                    label = FreightStrings.cargoWeightLabel(language),
                                    value = "${draft.cargoWeightInput.trim()} $weightUnit",
                                    modifier = Modifier.weight(1f)
                                )
                            }
                            // fillMaxWidth instead of weight, because this tile sits alone
                            // directly in the card's Column, outside any Row.
                            FreightCompactDetailTile(
                                icon = Icons.Default.Phone,
                                label = FreightStrings.contactPhoneLabel(language),
                                value = normalizedPhone,
                                modifier = Modifier.fillMaxWidth()
                            )
                        } else {
                            // Without a cargo weight, the phone tile moves up beside the category,
                            // so the card is not left with a half-empty row.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                FreightCompactDetailTile(
                                    icon = Icons.Default.Inventory2,
                                    label = FreightStrings.cargoCategoryLabel(language),
                                    value = cargo?.displayName(language) ?: "",
                                    modifier = Modifier.weight(1f)
                                )
                                FreightCompactDetailTile(
                                    icon = Icons.Default.Phone,
                                    label = FreightStrings.contactPhoneLabel(language),
                                    value = normalizedPhone,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }

                // Heading that separates the full private details above from the public preview
                // below.
                Text(
                    text = FreightStrings.reviewPublicPreviewHeading(language),
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = marketplaceNavyText
                )
                // The preview needs origin, destination and cargo, because it reads their ids and
                // builds city snapshots. If any one is missing, only the heading is drawn. The
                // truck may still be null and is passed through as is.
                if (origin != null && destination != null && cargo != null) {
                    // The arguments are positional, so their order must follow the FreightPublicAd
                    // constructor. The ad is rebuilt on every recomposition. The two
                    // System.currentTimeMillis calls are separate, so the creation time and the
                    // base for the three-month expiry can differ by a few milliseconds, and both
                    // move forward each time the screen recomposes.
                    FreightPublicSummaryCard(
                        FreightPublicAd(
                            draft.submissionId,
                            origin.id,
                            destination.id,
                            draft.loadingDate,
                            cargo.id,
                            truck,
                            System.currentTimeMillis(),
                            FreightMarketplaceRules.threeMonthsExpiryMillis(System.currentTimeMillis()),
                            FreightCitySnapshot.fromCity(origin),
                            FreightCitySnapshot.fromCity(destination)
                        ),
                        origin.getDisplayName(myanmar),
                        destination.getDisplayName(myanmar),
                        language,
                        null,
                        false,
                        "freight_review_public_preview_card"
                    )
                }

                // isNullOrBlank hides the banner for both null and whitespace-only errors, so an
                // empty message never shows as an empty red box.
                if (!uiState.publishError.isNullOrBlank()) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.dp, marketplaceErrorRed)
                    ) {
                        // The red diagonal brush is drawn on the Row because the Surface colour is
                        // transparent. The Surface supplies only the red border and the rounded
                        // clip.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(marketplaceAlertRedDiagonalBrush)
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Default.Warning,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = marketplaceErrorRed
                            )
                            // The elvis operator satisfies the compiler, since a smart cast does
                            // not carry over to the uiState property. The check above has already
                            // ruled out null here.
                            Text(
                                text = uiState.publishError ?: "",
                                style = MaterialTheme.typography.bodySmall,
                                color = marketplaceErrorRed
                            )
                        }
                    }
                }

                // Edit and Publish share the row with weights 1 and 1.25. Publish gets 1.25 /
                // 2.25, about 56 percent of the width left after the 10.dp gap. On a 360.dp-wide
                // row that is 350.dp to split, about 194.dp for Publish and 156.dp for Edit.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // enabled = false on a clickable Surface blocks the click, so onEditForm
                    // cannot fire during a publish, in line with the header back action.
                    Surface(
                        onClick = onEditForm,
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 52.dp)
                            .testTag("freight_review_edit_button"),
                        enabled = !uiState.isPublishing,
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.2.dp, marketplaceBorderStrong)
                    ) {
                        // The Surface is transparent, so disabling it does not change how it
                        // looks. The 0.45 alpha is what shows the button as disabled. Alpha comes
                        // before background in the modifier chain, so the gradient, icon and text
                        // all fade together.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp)
                                .alpha(if (uiState.isPublishing) 0.45f else 1f)
                                .background(marketplacePastelAquaDiagonalBrush)
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                Icons.Default.Edit,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = marketplaceNavyText
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = FreightStrings.editFormAction(language),
                                fontWeight = FontWeight.Bold,
                                color = marketplaceNavyText,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    // Same disabled handling as Edit. Double taps during a publish depend on
                    // isPublishing becoming true once onPublish starts the request.
                    Surface(
                        onClick = onPublish,
                        modifier = Modifier
                            .weight(1.25f)
                            .heightIn(min = 52.dp)
                            .testTag("freight_review_publish_button"),
                        enabled = !uiState.isPublishing,
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        contentColor = Color.White,
                        shadowElevation = 2.dp
                    ) {
                        // The green gradient and the dimming follow the same modifier order as the
                        // Edit button, so both buttons fade the same way while publishing.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp)
                                .alpha(if (uiState.isPublishing) 0.45f else 1f)
                                .background(marketplaceCallGreenDiagonalBrush)
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // While publishing, the icon and label are replaced by a 20.dp
                            // spinner. The weight and min height keep the button the same size, so
                            // the row does not jump.
                            if (uiState.isPublishing) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    strokeWidth = 2.dp,
                                    color = Color.White
                                )
                            } else {
                                Icon(
                                    Icons.Default.Publish,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White
                                )
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    text = FreightStrings.publishAdAction(language),
                                    fontWeight = FontWeight.Bold,
                                    color = Color.White,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Confirmation step after a successful publish. It shows a check badge, a title and description, a
 * summary of uiState.publishedAd when present, and three buttons for My ads, the main list and
 * posting another ad. Each button calls its lambda directly, with no disabled state. Names are
 * resolved through the view model from the ad's stored ids, not from the form draft.
 */
@Composable
fun FreightPublishSuccessScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onGoMyAds: () -> Unit,
    onGoMainList: () -> Unit,
    onPostAnother: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // Null when no published ad is held in the state. The summary box is skipped then, and the
    // title, description and buttons still render.
    val publishedAd = uiState.publishedAd

    // The header back action goes to the main list, the same destination as the middle button,
    // rather than back to the review step.
    Scaffold(
        topBar = {
            FreightBrandedHeader(
                FreightStrings.publishSuccessHeaderTitle(language),
                language,
                onGoMainList,
                onToggleLanguage
            )
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The card is capped at 540.dp, a little narrower than the review screen's 580.dp. On
            // narrow screens it fills the width minus the 14.dp side padding.
            Surface(
                modifier = Modifier
                    .widthIn(max = 540.dp)
                    .fillMaxWidth()
                    .testTag("freight_publish_success_card"),
                shape = RoundedCornerShape(18.dp),
                color = marketplaceLayeredCardSurface,
                shadowElevation = 4.dp,
                border = BorderStroke(1.2.dp, marketplaceMintBorder.copy(alpha = 0.85f))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(freightCardSurfaceBrush)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(9.dp)
                ) {
                    // A 54.dp circular mint badge. The 10.dp padding on the icon inside leaves
                    // about 34.dp for the check mark.
                    Surface(
                        modifier = Modifier.size(54.dp),
                        shape = CircleShape,
                        color = marketplaceMintTint,
                        border = BorderStroke(1.2.dp, marketplaceMintBorder.copy(alpha = 0.85f))
                    ) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.padding(10.dp),
                            tint = marketplaceCallGreen
                        )
                    }

                    // Both texts are centred to match the badge and the centred Column.
                    Text(
                        text = FreightStrings.publishSuccessTitle(language),
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        color = marketplaceNavyText,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = FreightStrings.publishSuccessDesc(language),
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp, lineHeight = 19.sp),
                        color = marketplaceSlateText,
                        textAlign = TextAlign.Center
                    )

                    if (publishedAd != null) {
                        // Each city name is resolved from the ad's id, the current language and
                        // the city value stored on the ad. The screen therefore follows a language
                        // toggle without needing the draft cities.
                        val originName = viewModel.resolveCityName(
                            publishedAd.originCityId,
                            language,
                            publishedAd.originCity
                        )
                        val destinationName = viewModel.resolveCityName(
                            publishedAd.destinationCityId,
                            language,
                            publishedAd.destinationCity
                        )
                        // Looks up the cargo category by id. An id that getById does not match
                        // shows as the raw id string, so the line is never blank.
                        val cargoLabel = FreightCargoCategories.getById(publishedAd.cargoCategoryId)
                            ?.displayName(language) ?: publishedAd.cargoCategoryId
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = marketplaceAquaTint,
                            border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.82f))
                        ) {
                            Column(
                                modifier = Modifier.padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // One-line route such as "Origin → Destination". The test tag lets
                                // UI tests find it directly.
                                Text(
                                    text = "$originName → $destinationName",
                                    modifier = Modifier.testTag("freight_success_route_summary"),
                                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                                    color = marketplaceNavyText
                                )
                                // Loading date and cargo label joined by a bullet. The date uses
                                // the same formatter as the review screen.
                                Text(
                                    text = "${FreightMarketplaceRules.formatLoadingDateDisplay(publishedAd.loadingDate, language)} • $cargoLabel",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = marketplaceSlateText
                                )
                            }
                        }
                    }

                    // Primary action. The filled blue gradient marks it as the main next step,
                    // while the two below are outlined.
                    Surface(
                        onClick = onGoMyAds,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 50.dp)
                            .testTag("freight_success_my_ads_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        contentColor = Color.White,
                        shadowElevation = 2.dp
                    ) {
                        // The blue brush is drawn by the Row because the Surface colour is
                        // transparent, and the Surface's rounded clip shapes it.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 50.dp)
                                .background(marketplacePrimaryBlueDiagonalBrush)
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.ListAlt,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Color.White
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = FreightStrings.actionMyAds(language),
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }
                    }

                    // Outlined secondary action that calls the same onGoMainList as the header
                    // back action.
                    Surface(
                        onClick = onGoMainList,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 50.dp)
                            .testTag("freight_success_main_list_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.3.dp, marketplacePrimaryBlue)
                    ) {
                        // A Box is enough here because the button has only a label and no icon.
                        // contentAlignment centres it within the 50.dp minimum height.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 50.dp)
                                .background(marketplacePastelAquaDiagonalBrush),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = FreightStrings.backToMarketplaceAction(language),
                                fontWeight = FontWeight.Bold,
                                color = marketplacePrimaryBlue
                            )
                        }
                    }

                    // Outlined green action for starting a new ad. Any draft reset is left to the
                    // onPostAnother handler.
                    Surface(
                        onClick = onPostAnother,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 50.dp)
                            .testTag("freight_success_post_another_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.3.dp, marketplaceCallGreen)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 50.dp)
                                .background(marketplacePastelGreenDiagonalBrush)
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                Icons.Default.AddCircleOutline,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = marketplaceCallGreen
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = FreightStrings.postAnotherAdAction(language),
                                fontWeight = FontWeight.Bold,
                                color = marketplaceCallGreen
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Price with thousands separators and the unit of its pricing mode, e.g. "45,000 MMK / Ton".
 * Without a mode only "MMK" is appended.
 */
fun formatFreightPriceWithUnit(priceMmk: Long, mode: FreightPricingMode?, language: AppLanguage): String {
    // Locale.US symbols give a comma grouping separator and ASCII digits whatever the device
    // locale, so 1234567 becomes "1,234,567" even on a device whose locale groups differently.
    val formatted = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US)).format(priceMmk)
    // The unit comes from the mode's localized unitLabel. A null mode falls back to the plain
    // "MMK" suffix, so the price always ends with a unit.
    return "$formatted ${mode?.unitLabel(language) ?: "MMK"}"
}

/** Small bordered tile with an icon, a label and a value, used in the review and detail cards. */
@Composable
fun FreightCompactDetailTile(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier sets the size: weight(1f) when two tiles share a row, fillMaxWidth
    // when one stands alone.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(11.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceCyanBorder.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is fixed at 17.dp and tinted blue on every tile, so only the label and
            // value change between tiles.
            Icon(icon, contentDescription = null, modifier = Modifier.size(17.dp), tint = marketplacePrimaryBlue)
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // The label is limited to one line with an ellipsis, so a long translation cannot
                // push the value down.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = marketplaceSlateText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The value has no maxLines, so long text wraps and the tile grows taller. Rows of
                // tiles use Alignment.Top, so neighbouring tiles then differ in height.
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = marketplaceNavyText
                )
            }
        }
    }
}
