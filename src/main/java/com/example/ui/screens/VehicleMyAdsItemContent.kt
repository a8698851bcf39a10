package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.localization.AppLanguage
import com.example.model.VehicleListing
import com.example.viewmodel.VehicleMarketplaceViewModel

private class VehicleMyAdsItemContent(
    private val items: List<Any?>,
    private val language: AppLanguage,
    private val viewModel: VehicleMarketplaceViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Every entry in items must be a VehicleListing, or this cast throws ClassCastException.
        val listing = item as VehicleListing
        // The test tag embeds adId, so each card gets its own tag.
        VehicleCompactSummaryCard(
            listing = listing,
            language = language,
            onClick = { viewModel.openOwnerAdDetail(listing) },
            testTag = "vehicle_my_ad_card_${listing.adId}"
        )
    }
}
