package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.model.VehicleListing
import com.example.model.VehicleUploadAttempt
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel

// Body of the My Ads screen: a width-capped list with owner feedback, an unfinished
// upload banner, the pending summary and the seller's own listings.
@Composable
internal fun VehicleMyAdsScreenContent(
    innerPadding: PaddingValues,
    uiState: VehicleMarketplaceUiState,
    language: AppLanguage,
    sellerAds: List<VehicleListing>,
    pendingWhileUnauthorizedSell: List<VehicleListing>,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    model: VehicleMarketplaceViewModel
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // fillMaxSize then widthIn caps the list at 620dp on wide screens, and the parent's
        // TopCenter alignment centres it. Scaffold insets go into contentPadding rather than an
        // outer padding, so items scroll under the bars but the first and last still clear them.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .widthIn(max = 620.dp)
                .nestedScroll(nestedScrollConnection)
                .testTag("vehicle_my_ads_list"),
            state = listState,
            contentPadding = PaddingValues(
                start = 12.dp,
                top = innerPadding.calculateTopPadding() + 10.dp,
                end = 12.dp,
                bottom = innerPadding.calculateBottomPadding() + 14.dp
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            vehicleMyAdsListContent(
                uiState = uiState,
                pendingWhileUnauthorizedSell = pendingWhileUnauthorizedSell,
                sellerAds = sellerAds,
                language = language,
                model = model
            )
        }
    }
}

/**
 * Emits rows in a fixed order: feedback, unfinished upload, pending summary, then the seller's ads
 * or the empty placeholder. The rows above the ads are independent, so several can show at once.
 */
private fun LazyListScope.vehicleMyAdsListContent(
    uiState: VehicleMarketplaceUiState,
    pendingWhileUnauthorizedSell: List<VehicleListing>,
    sellerAds: List<VehicleListing>,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel
) {
    // Null or blank feedback adds no row, so an empty message never shows as a bare bordered box.
    uiState.ownerActionFeedback?.takeIf { it.isNotBlank() }?.let { feedback ->
        item(key = "owner_feedback") {
            OwnerFeedbackItem(feedback = feedback)
        }
    }
    uiState.incompleteAttempt?.let { attempt ->
        item(key = "upload_incomplete_banner") {
            IncompleteUploadItem(
                attempt = attempt,
                language = language,
                model = model,
                uiState = uiState
            )
        }
    }
    if (pendingWhileUnauthorizedSell.isNotEmpty()) {
        item(key = "private_pending_summary") {
            PrivatePendingSummaryItem(language = language, pendingListings = pendingWhileUnauthorizedSell)
        }
    }

    // The placeholder replaces the cards only. Feedback, banner and pending summary still appear
    // above it when present.
    if (sellerAds.isEmpty()) {
        item(key = "my_ads_empty") {
            MyAdsEmptyItem(language = language)
        }
    } else {
        // Keys come from listing.id, so ids in sellerAds must be unique, since the list rejects
        // duplicate keys. An id equal to one of the fixed keys above would also clash. Stable keys
        // keep each card's state attached to its listing when the list reorders.
        items(
            items = sellerAds,
            key = { listing -> listing.id }
        ) { listing ->
            MyAdListingCard(
                listing = listing,
                language = language,
                model = model
            )
        }
    }
}

@Composable
private fun OwnerFeedbackItem(feedback: String) {
    // The Surface is transparent and its shape clips the banner's gradient to the rounded corners.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.dp, color = marketplaceCyanBorder)
    ) {
        OwnerFeedbackBanner(feedback = feedback)
    }
}

@Composable
private fun OwnerFeedbackBanner(feedback: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplacePastelAquaDiagonalBrush)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = feedback,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceNavyText
        )
    }
}

@Composable
private fun IncompleteUploadItem(
    attempt: VehicleUploadAttempt,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel,
    uiState: VehicleMarketplaceUiState
) {
    // The thicker red border sets the unfinished-upload banner apart from the cyan feedback one.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_upload_incomplete_banner"),
        shape = RoundedCornerShape(14.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.3.dp, color = marketplaceErrorRed)
    ) {
        IncompleteUploadBanner(
            attempt = attempt,
            language = language,
            model = model,
            uiState = uiState
        )
    }
}
