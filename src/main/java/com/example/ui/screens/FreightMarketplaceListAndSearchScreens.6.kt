package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.City
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

// This part of the file holds the search-results screen and several small search helpers:
// the search button label, the city pick callbacks and the picker close callbacks.
// Declared elsewhere in this file:
// private fun setOriginExpanded(state: MutableState<Boolean>, value: Boolean)
// private fun setDestinationExpanded(state: MutableState<Boolean>, value: Boolean)
// FreightSearchResultsContent
@Composable
private fun SearchFreightButtonLabel(language: AppLanguage) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .background(brush = marketplacePrimaryBlueDiagonalBrush)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the text beside it already names the action.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = FreightStrings.actionSearchFreight(language),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}

private fun closeOriginPicker(originExpanded: MutableState<Boolean>) {
    setOriginExpanded(originExpanded, false)
}

/**
 * This only updates the selection. Closing the picker is a separate call to closeOriginPicker.
 */
private fun pickSearchOrigin(viewModel: FreightMarketplaceViewModel, city: City) {
    viewModel.selectSearchOrigin(city)
}

private fun closeDestinationPicker(destinationExpanded: MutableState<Boolean>) {
    setDestinationExpanded(destinationExpanded, false)
}

private fun pickSearchDestination(viewModel: FreightMarketplaceViewModel, city: City) {
    viewModel.selectSearchDestination(city)
}

/**
 * listState defaults to a state remembered here. A caller passes its own to keep the scroll
 * position outside this screen.
 */
@Composable
fun FreightSearchResultsScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    footer: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState()
) {
    // An unset city gives an empty label, not null. The Burmese name is used only when the
    // language is BURMESE.
    val originLabel = uiState.searchOriginCity?.getDisplayName(language == AppLanguage.BURMESE) ?: ""
    val destinationLabel = uiState.searchDestinationCity?.getDisplayName(language == AppLanguage.BURMESE) ?: ""
    // Keyed on both the full list and the limit, so the slice is recomputed when either changes.
    // take returns the whole list when the limit exceeds its size, and an empty list at zero; a
    // negative limit throws.
    val visibleResults = remember(uiState.searchAllResults, uiState.visibleSearchLimit) {
        uiState.searchAllResults.take(uiState.visibleSearchLimit)
    }
    // With 45 results and a limit of 20, 20 rows show and this is true. At a limit of 45 or more
    // it is false.
    val hasMore = visibleResults.size < uiState.searchAllResults.size
    val isKeyboardVisible = rememberSafeIsImeVisible()

    // The chrome controller and the results list share this listState, so scrolling that list is
    // what shows and hides the header and footer.
    val (chromeState, nestedScrollConnection) = rememberMarketplaceScrollChromeController(listState)

    MarketplaceScrollChromeScaffold(
        chromeState = chromeState,
        isImeVisible = isKeyboardVisible,
        topBar = {
            FreightBrandedHeader(
                title = FreightStrings.searchResultsTitle(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage
            )
        },
        bottomBar = footer
    ) { innerPadding ->
        FreightSearchResultsContent(
            nestedScrollConnection = nestedScrollConnection,
            listState = listState,
            originLabel = originLabel,
            destinationLabel = destinationLabel,
            uiState = uiState,
            language = language,
            viewModel = viewModel,
            visibleResults = visibleResults,
            hasMore = hasMore,
            innerPadding = innerPadding
        )
    }
}
