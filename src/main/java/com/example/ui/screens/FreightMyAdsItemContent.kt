package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.localization.AppLanguage
import com.example.model.FreightFullDetail
import com.example.viewmodel.FreightBottomTab
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/** Row content for one of the user's own freight ads in the My Ads list. */
internal class FreightMyAdsItemContent(
    private val items: List<Any?>,
    private val uiState: FreightMarketplaceUiState,
    private val viewModel: FreightMarketplaceViewModel,
    private val language: AppLanguage,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Every element of items must be a FreightFullDetail; any other element, null included,
        // makes this cast throw.
        val item = items[i] as FreightFullDetail
        // Selection is looked up by adId, so the highlight follows the ad, not its row position.
        val selected = uiState.myAdsSelectedIds.contains(item.adId)
        FreightPublicSummaryCard(
            item = item.toSummaryCardModel(),
            resolvedOrigin = viewModel.resolveCityName(item.originCityId, language, item.originCity),
            resolvedDest = viewModel.resolveCityName(item.destinationCityId, language, item.destinationCity),
            language = language,
            selectionModeActive = uiState.isMyAdsSelectionMode,
            isSelected = selected,
            testTag = "my_freight_ad_card_${item.adId}",
            onCardClick = {
                if (uiState.isMyAdsSelectionMode) {
                    // While selection mode is on, a tap only toggles this ad and never opens its
                    // detail.
                    viewModel.toggleMyAdSelection(item.adId)
                } else {
                    viewModel.openOwnAdDetail(item, FreightBottomTab.MY_ADS)
                }
            },
            onLongClick = {
                if (!uiState.isMyAdsSelectionMode) {
                    // A long press outside selection mode starts it with this ad already selected;
                    // inside it, a long press acts like a tap.
                    viewModel.enterMyAdsSelectionMode(item.adId)
                } else {
                    viewModel.toggleMyAdSelection(item.adId)
                }
            },
        )
    }
}
