package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

@Composable
private fun FreightSearchBar(language: AppLanguage) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(freightCardSurfaceBrush)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = FreightStrings.actionSearchFreight(language),
            modifier = Modifier.size(20.dp),
            tint = marketplacePrimaryBlue
        )
        // weight(1f) gives the hint all the space left after the icon, so a long hint ellipsizes
        // on one line instead of widening the row.
        Text(
            text = FreightStrings.searchBarTriggerHint(language),
            modifier = Modifier.weight(1f),
            color = marketplaceMutedText,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/** Elon card listeleri + boş durum + yükleme. */
@Composable
private fun FreightMainListContent(
    innerPadding: PaddingValues,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    uiState: FreightMarketplaceUiState,
    model: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Declared before the list, so the list is drawn over it. It sits just above the bottom
        // inset.
        FreightFooterLandscapeStrip(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = innerPadding.calculateBottomPadding())
                .height(52.dp)
        )
        // Geniş ekranda kart listelerini ortalı tutar.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .widthIn(max = 600.dp)
                .nestedScroll(nestedScrollConnection),
            state = listState,
            contentPadding = PaddingValues(
                start = 12.dp,
                end = 12.dp,
                top = innerPadding.calculateTopPadding() + 3.dp,
                bottom = innerPadding.calculateBottomPadding() + 14.dp
            ),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Branch order matters: loading, then error, then empty, then the list. Loading and
            // error cards show only while no ads are held, so a refresh or a failed page keeps the
            // ads already on screen.
            if (uiState.isMainListLoading && uiState.mainListAds.isEmpty()) {
                item(key = "main_loading") { MainListLoadingItem() }
            } else if (!uiState.mainListError.isNullOrBlank() && uiState.mainListAds.isEmpty()) {
                // A blank error message counts as no error and falls through to the empty card.
                item(key = "main_error") {
                    // Retry reloads from the start rather than appending a page.
                    FreightErrorStateCard(
                        message = uiState.mainListError ?: "",
                        language = language,
                        onRetry = { model.loadMainList(reset = true) }
                    )
                }
            } else if (uiState.mainListAds.isEmpty()) {
                item(key = "main_empty") {
                    FreightEmptyStateCard(
                        title = FreightStrings.mainListEmptyTitle(language),
                        description = FreightStrings.mainListEmptyDesc(language)
                    )
                }
            } else {
                // Keys must be unique within the list, because Compose rejects duplicate adId
                // values.
                items(uiState.mainListAds, key = { it.adId }) { ad ->
                    FreightMainListAdItem(ad, model, language)
                }
                // The load-more row sits after the last ad and is dropped once the list reports no
                // more pages.
                if (uiState.mainListHasMore) {
                    item(key = "main_load_more") {
                        freightMainListLoadMore(uiState, model, language)
                    }
                }
            }
        }
    }
}
