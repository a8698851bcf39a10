/*
 * Shows one freight ad in the state held by `uiState.detailAccessResult`: loading, authorized,
 * access locked, expired, or error. The authorized view keeps local dialog state for the call
 * choice, delete confirmation and the missing-Viber flag. It sends export, delete and retry to the
 * view model, and the view model's answers come back through `uiState`. `pendingExportBlockReason`
 * and `detailDeleteError` become red notices, and `isDeletingAds` disables the delete button and
 * the header back action. The locked view shows an optional public summary and the viewer's
 * subscription standing, worked out from the account. Calls leave the app through dial or Viber
 * intents, and two private helpers draw the gradient action buttons and the red notices.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.FreightCargoCategories
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightExportBlockReason
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.UserAccount
import com.example.ui.theme.*
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Full detail of one ad, as FreightMarketplaceRepository.fetchFullDetail decided it: the whole ad
 * (price, weight, phone with call and Viber actions, export, and delete for the owner), the public
 * summary with the way to the plans when the viewer has no access, or the message of an expired ad
 * or a failed load.
 */
@Composable
fun FreightFullDetailScreen(
    uiState: FreightMarketplaceUiState,
    account: UserAccount?,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onNavigateToPlans: () -> Unit,
    onPopBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomNavigationBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // The header's back action does nothing while `isDeletingAds` is true, so the header cannot
    // leave the screen in the middle of a delete.
    Scaffold(
        topBar = {
            FreightBrandedHeader(
                FreightStrings.detailScreenTitle(language),
                language,
                { if (!uiState.isDeletingAds) onPopBack() },
                onToggleLanguage
            )
        },
        bottomBar = bottomNavigationBar,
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
            Column(
                modifier = Modifier
                    .widthIn(max = 580.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                // Copied into a local so the `is` checks below smart-cast it, letting each branch
                // read `result.detail`, `result.message` and the other fields.
                val result = uiState.detailAccessResult
                when {
                    // Loading comes first, so a stale result from an earlier ad is hidden behind
                    // the loader whenever `isDetailLoading` is true. A null result also shows the
                    // loader.
                    uiState.isDetailLoading || result == null -> MainListLoadingItem()
                    result is FreightDetailAccessResult.Authorized -> FreightAuthorizedDetail(
                        detail = result.detail,
                        isOwner = result.isOwner,
                        uiState = uiState,
                        viewModel = viewModel,
                        language = language
                    )
                    result is FreightDetailAccessResult.AccessLocked -> FreightLockedDetail(
                        result = result,
                        account = account,
                        viewModel = viewModel,
                        language = language,
                        onNavigateToPlans = onNavigateToPlans
                    )
                    // An expired or missing ad uses the generic empty-state card with the detail
                    // title.
                    result is FreightDetailAccessResult.ExpiredOrUnavailable -> FreightEmptyStateCard(
                        title = FreightStrings.detailScreenTitle(language),
                        description = FreightStrings.adUnavailableMsg(language)
                    )
                    // Retry asks the view model to refresh the current detail, which is expected
                    // to go back through the loading branch above.
                    result is FreightDetailAccessResult.Error -> FreightErrorStateCard(
                        message = result.message,
                        language = language,
                        onRetry = { viewModel.refreshCurrentDetail() }
                    )
                }
            }
        }
    }
}

/**
 * Locked view for a viewer without access: the public summary if one came back, then a card
 * explaining the lock, the viewer's status, the posting policy, and a button to the plans.
 */
@Composable
private fun FreightLockedDetail(
    result: FreightDetailAccessResult.AccessLocked,
    account: UserAccount?,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onNavigateToPlans: () -> Unit
) {
    // The summary is optional. Without it the screen shows only the lock card. City names go
    // through `resolveCityName` with each city's id, the language and the summary's own city
    // value.
    val summary = result.publicSummary
    if (summary != null) {
        FreightPublicSummaryCard(
            summary,
            viewModel.resolveCityName(summary.originCityId, language, summary.originCity),
            viewModel.resolveCityName(summary.destinationCityId, language, summary.destinationCity),
            language,
            null,
            false,
            "freight_detail_public_summary"
        )
    }
    // The viewer's own standing, so a trial or expired user sees why the detail is locked.
    val viewerStatus = when {
        // Checks run top to bottom and the first match wins. A null account or a blank `userId`
        // counts as signed out, even if other fields are set. For example, an unverified user with
        // an active subscription sees "unverified", because the email check comes first.
        account == null || account.userId.isBlank() -> FreightStrings.viewerStatusSignInRequired(language)
        !account.isEmailVerified -> FreightStrings.viewerStatusUnverified(language)
        account.isSubscriptionActive() -> FreightStrings.viewerStatusActive(language)
        // When the subscription is not active, a non-null expiry time means it was held and has
        // lapsed, so the status is expired. A null expiry falls through to the trial status.
        account.subscriptionExpiresAtMillis != null -> FreightStrings.viewerStatusExpired(language)
        else -> FreightStrings.viewerStatusTrial(language)
    }
    // Uses the same card surface, border and elevation as the authorized detail, so the locked and
    // unlocked views match.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("freight_detail_access_locked"),
        shape = RoundedCornerShape(16.dp),
        color = marketplaceLayeredCardSurface,
        shadowElevation = 3.dp,
        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(freightCardSurfaceBrush)
                .padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(30.dp), tint = marketplacePrimaryBlue)
            Text(
                text = FreightStrings.accessLockedTitle(language),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText,
                textAlign = TextAlign.Center
            )
            Text(
                text = FreightStrings.accessLockedDesc(language),
                style = MaterialTheme.typography.bodySmall,
                color = marketplaceSlateText,
                textAlign = TextAlign.Center
            )
            // The status line has its own test tag so UI tests can assert which of the five states
            // was chosen.
            Text(
                text = "${FreightStrings.viewerSubscriptionHeading(language)}: $viewerStatus",
                modifier = Modifier.testTag("freight_detail_viewer_status"),
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText
            )
            // The two policy lines are joined with one space into a single centred paragraph.
            Text(
                text = "${FreightStrings.viewerPolicyPostFreeLine(language)} ${FreightStrings.viewerPolicySubRequiredLine(language)}",
                style = MaterialTheme.typography.labelSmall,
                color = marketplaceMutedText,
                textAlign = TextAlign.Center
            )
            // The only way forward from a locked ad is the plans screen. There is no retry here.
            FreightDetailActionButton(
                text = FreightStrings.renewSubscriptionAction(language),
                icon = Icons.Default.Lock,
                brush = marketplacePrimaryBlueDiagonalBrush,
                onClick = onNavigateToPlans,
                testTag = "freight_detail_subscribe_button"
            )
        }
    }
}

/**
 * Unlocked view: the full ad card, then Call and Export buttons, and for the owner a Delete
 * button. Notices for blocked export, delete errors and missing Viber follow, and the two dialogs
 * open from the buttons.
 */
@Composable
private fun FreightAuthorizedDetail(
    detail: FreightFullDetail,
    isOwner: Boolean,
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    val context = LocalContext.current
    // Held with `remember`, so the dialog and Viber flags reset whenever this composable leaves
    // composition. That happens, for example, when the screen switches to the loading branch.
    var showCallChoice by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var viberMissing by remember { mutableStateOf(false) }
    val origin = viewModel.resolveCityName(detail.originCityId, language, detail.originCity)
    val destination = viewModel.resolveCityName(detail.destinationCityId, language, detail.destinationCity)
    // A category id not found in `FreightCargoCategories` is shown as the raw id rather than left
    // blank.
    val cargoLabel = FreightCargoCategories.getById(detail.cargoCategoryId)?.displayName(language)
        ?: detail.cargoCategoryId
    // The weight unit is chosen here from the language: the Burmese string or "Metric Tons".
    val weightUnit = if (language == AppLanguage.BURMESE) "တန်" else "Metric Tons"

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("freight_detail_full_card"),
        shape = RoundedCornerShape(16.dp),
        color = marketplaceLayeredCardSurface,
        shadowElevation = 3.dp,
        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(freightCardSurfaceBrush)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            // Only owners see this badge, joined with the dashboard note by a middle dot.
            if (isOwner) {
                Text(
                    text = "${FreightStrings.ownerFreeAccessBadge(language)} · ${FreightStrings.ownerDashboardNote(language)}",
                    modifier = Modifier.testTag("freight_detail_owner_badge"),
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    color = marketplaceCallGreen
                )
            }
            Text(
                text = "$origin → $destination",
                modifier = Modifier.testTag("freight_detail_route"),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText
            )
            FreightCompactDetailTile(
                icon = Icons.Default.Payments,
                label = "${FreightStrings.freightPriceLabel(language)} (${detail.pricingMode.displayName(language)})",
                value = formatFreightPriceWithUnit(detail.freightPriceMmk, detail.pricingMode, language),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("freight_detail_price")
            )
            // The bag weight tile appears only for per-bag pricing with a bag weight set. Other
            // modes skip it entirely.
            if (detail.pricingMode == FreightPricingMode.PER_BAG && detail.bagWeightOption != null) {
                FreightCompactDetailTile(
                    icon = Icons.Default.Scale,
                    label = FreightStrings.bagWeightLabel(language),
                    value = detail.bagWeightOption?.displayName(language) ?: "",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Each tile has weight 1, so the two in a row split the width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                FreightCompactDetailTile(
                    icon = Icons.Default.CalendarMonth,
                    label = FreightStrings.loadingDateLabel(language),
                    value = FreightMarketplaceRules.formatLoadingDateDisplay(detail.loadingDate, language),
                    modifier = Modifier.weight(1f)
                )
                FreightCompactDetailTile(
                    icon = Icons.Default.LocalShipping,
                    label = FreightStrings.truckTypeLabel(language),
                    value = detail.truckType.displayName(language),
                    modifier = Modifier.weight(1f)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                FreightCompactDetailTile(
                    icon = Icons.Default.Inventory2,
                    label = FreightStrings.cargoCategoryLabel(language),
                    value = cargoLabel,
                    modifier = Modifier.weight(1f)
                )
                // A null weight shows "-". Otherwise `stripTrailingZeros` plus `toPlainString`
                // drop surplus decimals: 12.50 shows as "12.5 Metric Tons". 20.0 becomes 2E+1
                // after stripping and is printed as "20 Metric Tons".
                FreightCompactDetailTile(
                    icon = Icons.Default.Scale,
                    label = FreightStrings.cargoWeightLabel(language),
                    value = detail.cargoWeightTons?.let { "${java.math.BigDecimal.valueOf(it).stripTrailingZeros().toPlainString()} $weightUnit" } ?: "-",
                    modifier = Modifier
                        .weight(1f)
                        .testTag("freight_detail_weight")
                )
            }
            // The phone is shown as stored. Only the call intents below convert it to the
            // international form.
            FreightCompactDetailTile(
                icon = Icons.Default.Phone,
                label = FreightStrings.contactPhoneLabel(language),
                value = detail.contactPhone,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("freight_detail_phone")
            )
            // Posted time is formatted from the millis alone; no language is passed.
            FreightCompactDetailTile(
                icon = Icons.Default.Schedule,
                label = FreightStrings.postedAtLabel(language),
                value = FreightMarketplaceRules.formatPostedAtDisplay(detail.postedAtMillis),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // Tapping Call opens the choice dialog and places no call.
    FreightDetailActionButton(
        text = FreightStrings.contactCallButton(language),
        icon = Icons.Default.Phone,
        brush = marketplaceCallGreenDiagonalBrush,
        onClick = { showCallChoice = true },
        testTag = "freight_detail_call_button"
    )
    // Export hands the whole detail to the view model, which decides whether to move to the
    // preview or to set `pendingExportBlockReason`.
    FreightDetailActionButton(
        text = FreightStrings.exportDataButton(language),
        icon = Icons.Default.Calculate,
        brush = marketplacePrimaryBlueDiagonalBrush,
        onClick = { viewModel.openExportPreview(detail) },
        testTag = "freight_detail_export_button"
    )
    // A blocked export stays on this screen; the reason is shown under the button.
    uiState.pendingExportBlockReason?.let { reason ->
        val notice = when (reason) {
            // Each block reason maps to its own message. The fractional per-viss message also
            // receives the ad's price so it can quote it.
            FreightExportBlockReason.NOT_22_WHEEL -> FreightStrings.exportOnly22WheelNotice(language)
            FreightExportBlockReason.WHOLE_TRIP_UNSUPPORTED -> FreightStrings.exportWholeTripBlockedNotice(language)
            FreightExportBlockReason.PER_VISS_FRACTIONAL ->
                FreightStrings.exportPerVissFractionalBlockedNotice(language, detail.freightPriceMmk)
            FreightExportBlockReason.INVALID_DATA -> FreightStrings.exportInvalidDataNotice(language)
        }
        // The notice appears right after the Export button, and its test tag tells it apart from
        // the other red notices.
        FreightDetailNotice(notice, "freight_detail_export_blocked")
    }
    // Delete is offered only to the owner. While `isDeletingAds` is true the button is disabled
    // and shows a spinner, so a second tap cannot start another delete.
    if (isOwner) {
        FreightDetailActionButton(
            text = FreightStrings.ownerDeleteAction(language),
            icon = Icons.Default.DeleteOutline,
            brush = marketplaceDestructiveButtonDiagonalBrush,
            onClick = { showDeleteConfirm = true },
            testTag = "freight_detail_delete_button",
            enabled = !uiState.isDeletingAds,
            busy = uiState.isDeletingAds
        )
    }
    // A null or blank delete error shows nothing. Only real text becomes a notice.
    uiState.detailDeleteError?.takeIf { it.isNotBlank() }?.let { message ->
        FreightDetailNotice(message, "freight_detail_delete_error")
    }
    // Set when the Viber option fails to find an app, and cleared again by the next successful
    // Viber launch.
    if (viberMissing) {
        FreightDetailNotice(FreightStrings.viberNotInstalledMsg(language), "freight_detail_viber_missing")
    }

    if (showCallChoice) {
        // The number goes straight into the dial or Viber intent in its +95 form.
        val international = FreightMarketplaceRules.toInternationalPhone(detail.contactPhone)
        // Closing the dialog by tapping outside or pressing back only hides it. Both options also
        // hide it before launching anything.
        AlertDialog(
            modifier = Modifier.testTag("freight_call_choice_dialog"),
            onDismissRequest = { showCallChoice = false },
            title = { Text(FreightStrings.callChoiceTitle(language), color = marketplaceNavyText) },
            text = { Text(FreightStrings.callChoiceDesc(language), color = marketplaceSlateText) },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("freight_call_regular_option"),
                    onClick = {
                        showCallChoice = false
                        try {
                            // `ACTION_DIAL` opens the dialer with the number filled in but does
                            // not place the call, so no call permission is involved.
                            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$international")))
                        } catch (_: ActivityNotFoundException) {
                            // No dialer on this device; the dialog simply closes.
                        }
                    }
                ) { Text(FreightStrings.regularCallOption(language), color = marketplaceCallGreen) }
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.testTag("freight_call_viber_option"),
                    onClick = {
                        showCallChoice = false
                        val viber = Intent(Intent.ACTION_VIEW, Uri.parse("viber://calls?number=${Uri.encode(international)}"))
                        viberMissing = try {
                            // The try is an expression. A successful start yields false, and
                            // `viberMissing` is set from that result.
                            context.startActivity(viber)
                            false
                        } catch (_: ActivityNotFoundException) {
                            true
                        }
                    }
                ) { Text(FreightStrings.viberCallOption(language), color = MarketplaceViberPurple) }
            },
            containerColor = marketplaceLayeredCardSurface
        )
    }

    if (showDeleteConfirm) {
        // The dialog text is asked for with a count of 1, because this screen only ever deletes
        // the one ad shown.
        AlertDialog(
            modifier = Modifier.testTag("freight_detail_delete_confirm_dialog"),
            onDismissRequest = { showDeleteConfirm = false },
            icon = { Icon(Icons.Default.DeleteOutline, contentDescription = null, tint = marketplaceErrorRed) },
            title = { Text(FreightStrings.deleteConfirmTitle(language, 1), color = marketplaceNavyText) },
            text = { Text(FreightStrings.deleteConfirmMessage(language, 1), color = marketplaceSlateText) },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("freight_detail_delete_confirm_button"),
                    onClick = {
                        showDeleteConfirm = false
                        viewModel.deleteSingleOwnedAd(detail.adId, language)
                    }
                ) { Text(FreightStrings.ownerDeleteAction(language), color = marketplaceErrorRed, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) {
                    // Cancel only closes the dialog. Nothing is sent to the view model.
                    Text(FreightStrings.cancelAction(language), color = marketplaceNavyText)
                }
            },
            containerColor = marketplaceLayeredCardSurface
        )
    }
}

/** Full-width gradient action button of the detail screen. */
@Composable
private fun FreightDetailActionButton(
    text: String,
    icon: ImageVector,
    brush: Brush,
    onClick: () -> Unit,
    testTag: String,
    enabled: Boolean = true,
    busy: Boolean = false
) {
    // The Surface handles clicks and the enabled state; when disabled it ignores taps. Its colour
    // is transparent so the Row's brush background shows through.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .testTag(testTag),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        contentColor = Color.White,
        shadowElevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .background(brush)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // `busy` only swaps the icon and text for a spinner. It does not disable the button,
            // so callers pass `enabled` as well, as the Delete button does.
            if (busy) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
            } else {
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                Spacer(Modifier.width(8.dp))
                Text(text = text, fontWeight = FontWeight.Bold, color = Color.White)
            }
        }
    }
}

/** Red bordered notice row (export block reason, delete error, Viber missing). */
@Composable
private fun FreightDetailNotice(message: String, testTag: String) {
    // A transparent Surface with a red 1dp border and rounded corners. The Box inside paints the
    // red diagonal gradient within that shape.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceErrorRed)
    ) {
        // The background sits on the Box, not the Row, so the gradient covers the whole notice,
        // padding included.
        Box(modifier = Modifier.background(marketplaceAlertRedDiagonalBrush)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A warning icon in the same red as the text starts each notice.
                Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = marketplaceErrorRed)
                Text(text = message, style = MaterialTheme.typography.bodySmall, color = marketplaceErrorRed)
            }
        }
    }
}
