package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.MarketplaceBorderStrong
import com.example.ui.theme.MarketplaceLayeredCardSurface
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * listState defaults to a remembered state, so callers can hoist it to keep the scroll position
 * outside this screen.
 */
@Composable
fun FreightMainListScreen(
    uiState: FreightMarketplaceUiState,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomBar: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
) {
    val imeVisible = rememberSafeIsImeVisible()
    // scrollChromeForToolbar is set to true both here and on the scaffold below. Change both
    // together, or the controller and the scaffold get different settings.
    val (chrome, nestedScroll) = rememberMarketplaceScrollChromeController(
        listState = listState,
        scrollChromeForToolbar = true,
    )
    MarketplaceScrollChromeScaffold(
        chrome = chrome,
        imeVisible = imeVisible,
        scrollChromeForToolbar = true,
        topBar = {
            freightMainListScreenTopBar(
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        toolbar = {
            freightMainListScreenSearchBar(
                viewModel = viewModel,
                language = language,
            )
        },
        bottomBar = bottomBar,
    ) { paddingValues ->
        freightMainListScreenContent(
            nestedScroll = nestedScroll,
            listState = listState,
            uiState = uiState,
            language = language,
            viewModel = viewModel,
            paddingValues = paddingValues,
        )
    }
}

@Composable
private fun freightMainListScreenTopBar(
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
) {
    FreightBrandedHeader(
        title = FreightStrings.mainHeaderTitle(language),
        language = language,
        onBack = onBack,
        onToggleLanguage = onToggleLanguage,
        backTestTag = "freight_marketplace_back_button",
    )
}

@Composable
private fun freightMainListScreenSearchBar(
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // fillMaxWidth followed by widthIn(max = 600.dp) caps the bar on wide screens, and the Box
        // centers it. On a 900dp window the column is 600dp wide with 150dp free on each side.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 600.dp)
                .padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 4.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // This is a clickable Surface, not a text field. Tapping it calls openSearchScreen, so
            // no typing happens on this screen.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("freight_action_search"),
                onClick = { viewModel.openSearchScreen() },
                shape = RoundedCornerShape(14.dp),
                color = MarketplaceLayeredCardSurface,
                border = BorderStroke(
                    width = 1.2.dp,
                    color = MarketplaceBorderStrong.copy(alpha = 0.88f),
                ),
                shadowElevation = 3.dp,
            ) {
                freightMainListScreenSearchContent(language = language)
            }
        }
    }
}
