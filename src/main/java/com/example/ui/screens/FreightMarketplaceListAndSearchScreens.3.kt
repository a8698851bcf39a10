package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.components.CityPickerAppearance
import com.example.ui.components.CityPickerModal
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

// "Load more" button shown at the end of the main freight list.
@Composable
private fun freightMainLoadMoreItem(
    state: FreightMarketplaceUiState,
    model: FreightMarketplaceViewModel,
    language: AppLanguage
) {
    // The button is disabled while a page is loading, so repeated taps cannot fire overlapping
    // loadMoreMainList calls.
    Surface(
        onClick = { model.loadMoreMainList() },
        enabled = !state.isMainListLoadingMore,
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(width = 1.2.dp, color = marketplacePrimaryBlue),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag("freight_main_load_more_button")
    ) {
        // The inner Box repeats the 48dp minimum height so the gradient fills the whole button,
        // and it dims to 0.45 alpha while loading.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .alpha(if (state.isMainListLoadingMore) 0.45f else 1f)
                .background(marketplacePastelAquaDiagonalBrush),
            contentAlignment = Alignment.Center
        ) {
            // While loading, an 18dp spinner replaces the label, which keeps it well inside the
            // 48dp button height.
            if (state.isMainListLoadingMore) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = marketplacePrimaryBlue,
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = FreightStrings.loadMoreAction(language),
                    color = marketplacePrimaryBlue,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
fun FreightSearchScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    content: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    val isBurmese = language == AppLanguage.BURMESE
    val isImeVisible = rememberSafeIsImeVisible()
    // The picker flags are kept as MutableState objects so the body can open a picker by writing
    // to the same state that the delegated vars below read.
    val originPickerState = remember { mutableStateOf(false) }
    var showOriginPicker by originPickerState
    val destinationPickerState = remember { mutableStateOf(false) }
    var showDestinationPicker by destinationPickerState
    // The controller and the connection come from one call on the same scrollState; the controller
    // goes to the scaffold and the connection to the body, so both follow the same scroll.
    val (chromeController, connection) = rememberMarketplaceScrollChromeController(
        scrollState = scrollState
    )

    MarketplaceScrollChromeScaffold(
        chromeController = chromeController,
        isKeyboardVisible = isImeVisible,
        collapseHeaderOnScroll = false,
        content = content,
        header = {
            freightSearchHeader(language = language, onBack = onBack, onToggleLanguage = onToggleLanguage)
        }
    ) { paddingValues ->
        freightSearchBody(
            connection = connection,
            scrollState = scrollState,
            language = language,
            state = uiState,
            isBurmese = isBurmese,
            model = viewModel,
            originPickerOpen = originPickerState,
            destinationPickerOpen = destinationPickerState,
            paddingValues = paddingValues
        )
    }

    // Both pickers sit outside the scaffold and close only through onDismiss; choosing a city here
    // does not clear the flag.
    if (showOriginPicker) {
        CityPickerModal(
            language = language,
            title = FreightStrings.originCityLabel(language),
            selectedCityId = uiState.searchDestinationCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismiss = { showOriginPicker = false },
            onCitySelected = { city -> viewModel.setSearchOriginCity(city) }
        )
    }

    if (showDestinationPicker) {
        CityPickerModal(
            language = language,
            title = FreightStrings.destinationCityLabel(language),
            selectedCityId = uiState.searchOriginCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismiss = { showDestinationPicker = false },
            onCitySelected = { city -> viewModel.setSearchDestinationCity(city) }
        )
    }
}
