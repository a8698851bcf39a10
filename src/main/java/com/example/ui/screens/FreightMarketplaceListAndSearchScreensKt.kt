package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

import com.example.localization.AppLanguage
import com.example.model.FreightPublicAd
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMintBorder
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

// Search results body: a width-capped lazy list centered at the top of the screen.
@Composable
fun FreightSearchResultsScreenContent(
    uiState: FreightMarketplaceUiState,
    language: AppLanguage,
    model: FreightMarketplaceViewModel,
    listState: LazyListState,
    nestedScrollConnection: NestedScrollConnection,
    contentPadding: PaddingValues,
    manualAccessTitle: String,
    manualAccessDescription: String,
    searchResults: List<FreightPublicAd>,
    showSearchPagination: Boolean
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // fillMaxSize comes before widthIn, so on wide screens the list stops at 600dp and the Box
        // centers it.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .widthIn(max = 600.dp)
                .nestedScroll(nestedScrollConnection),
            contentPadding = PaddingValues(
                start = 12.dp,
                end = 12.dp,
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FreightSearchResultsList(
                uiState = uiState,
                searchResults = searchResults,
                showSearchPagination = showSearchPagination,
                manualAccessTitle = manualAccessTitle,
                manualAccessDescription = manualAccessDescription,
                language = language,
                model = model,
            )
        }
    }
}

private fun LazyListScope.FreightSearchResultsList(
    uiState: FreightMarketplaceUiState,
    searchResults: List<FreightPublicAd>,
    showSearchPagination: Boolean,
    manualAccessTitle: String,
    manualAccessDescription: String,
    language: AppLanguage,
    model: FreightMarketplaceViewModel,
) {
    // The header is always the first item, whatever the search state.
    item(key = "results_header") {
        FreightSearchResultsHeader(
            uiState = uiState,
            manualAccessTitle = manualAccessTitle,
            manualAccessDescription = manualAccessDescription,
            language = language,
        )
    }

    when {
        // Branch order sets precedence: loading hides any error, and an error hides the empty
        // state and the results.
        uiState.isSearching -> {
            item(key = "search_loading") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppCircularProgressSmall()
                }
            }
        }

        // A blank error string counts as no error here, so the empty state or the results still
        // render beneath it.
        uiState.searchError?.isNotBlank() == true -> {
            item(key = "search_error") {
                FreightSearchResultsError(uiState, language, model)
            }
        }

        // Emptiness is judged on searchAllResults, while rows come from searchResults. So if the
        // full set has entries but the current page is empty, no empty message appears and only
        // the pagination item can render.
        uiState.searchAllResults.isEmpty() -> {
            item(key = "search_empty") {
                FreightSearchResultsEmpty(language)
            }
        }

        else -> {
            items(
                searchResults,
                key = { it.id },
            ) { ad ->
                FreightSearchResultsItemCell(
                    ad = ad,
                    model = model,
                    language = language,
                )
            }
            // Pagination controls appear only alongside actual results, never with loading, error
            // or empty states.
            if (showSearchPagination) {
                item(key = "search_pagination_controls") {
                    FreightSearchResultsPagination(model, language)
                }
            }
        }
    }
}

/**
 * FlowRow requires opting in to ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FreightSearchResultsHeader(
    uiState: FreightMarketplaceUiState,
    manualAccessTitle: String,
    manualAccessDescription: String,
    language: AppLanguage,
) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f)),
        shadowElevation = 2.5.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(brush = freightCardSurfaceBrush)
                .padding(horizontal = 12.dp, vertical = 9.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                FreightSearchResultsFilterChips(manualAccessTitle, manualAccessDescription)
            }
            
            // The summary is hidden while a search runs and whenever searchError is non-null, even
            // if it is blank.
            if (!uiState.isSearching && uiState.searchError == null) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceMintBorder.copy(alpha = 0.65f)),
                ) {
                    FreightSearchResultsSummary(language, uiState)
                }
            }
        }
    }
}
