package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.localization.AppLanguage
import com.example.model.FreightPublicAd
import com.example.viewmodel.FreightBottomTab
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Draws one ad card for the main list, using the given language for city names.
 */
class FreightMainListItemContent(
    private val items: List<FreightPublicAd>,
    private val viewModel: FreightMarketplaceViewModel,
    private val language: AppLanguage
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or the list lookup throws.
        val ad = items[index]
        val origin = viewModel.resolveCityName(ad.originCityId, language, ad.originCity)
        val destination = viewModel.resolveCityName(ad.destinationCityId, language, ad.destinationCity)
        // Keyed on viewModel and ad, so the card keeps the same click lambda across recompositions
        // until either changes.
        val onClick = remember(viewModel, ad) {
            {
                // Passes HOME, where the search list passes SEARCH.
                viewModel.openAdDetail(ad.adId, FreightBottomTab.HOME)
            }
        }
        FreightPublicSummaryCard(
            ad,
            origin,
            destination,
            language,
            onClick
        )
    }
}
