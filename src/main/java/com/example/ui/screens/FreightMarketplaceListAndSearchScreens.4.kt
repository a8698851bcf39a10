package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

private fun freightReadFlagFirst(flag: MutableState<Boolean>): Boolean = flag.value

private fun freightReadFlagSecond(flag: MutableState<Boolean>): Boolean = flag.value

private fun freightWriteFlagFirst(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun freightWriteFlagSecond(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

@Composable
private fun freightSearchScreenHeader(language: AppLanguage, onBack: () -> Unit, onMenu: () -> Unit) {
    FreightBrandedHeader(
        FreightStrings.searchScreenTitle(language),
        language,
        onBack,
        onMenu
    )
}

@Composable
private fun freightSearchScreenContent(
    connection: androidx.compose.ui.input.nestedscroll.NestedScrollConnection,
    searchScrollState: androidx.compose.foundation.ScrollState,
    language: AppLanguage,
    uiState: FreightMarketplaceUiState,
    autoSearchSources: Boolean,
    viewModel: FreightMarketplaceViewModel,
    openSearchPicker: MutableState<Boolean>,
    openFiltersSheet: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    // Modifier order matters here. imePadding comes first so the scrollable area shrinks above the
    // keyboard. nestedScroll sits outside verticalScroll so the connection receives this column's
    // scroll deltas. padding follows the scroll, so the side margin scrolls along with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .nestedScroll(connection)
            .verticalScroll(searchScrollState)
            .padding(horizontal = 12.dp)
            .testTag("freight_search_scroll_container"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // widthIn after fillMaxWidth caps the form at 560.dp on wide screens, where the outer
        // column centres it. On narrow screens it fills the width minus the 12.dp side padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 560.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The top inset is a spacer inside the scrolled content rather than padding on the
            // container, so the cards can scroll under the header. With a 64.dp inset this is
            // 72.dp.
            Spacer(Modifier.height(innerPadding.calculateTopPadding() + 8.dp))

            Surface(
                shape = RoundedCornerShape(16.dp),
                color = marketplaceLayeredCardSurface,
                shadowElevation = 3.dp,
                border = BorderStroke(
                    width = 1.1.dp,
                    color = marketplaceBorderStrong.copy(alpha = 0.85f)
                )
            ) {
                // Both flags are passed as state holders so the card can open the picker and the
                // filters sheet, while the caller keeps ownership of them.
                freightSearchFormCard(
                    language,
                    uiState,
                    autoSearchSources,
                    viewModel,
                    openSearchPicker,
                    openFiltersSheet
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative. The hint text beside it carries the meaning for
                // accessibility services.
                Icon(
                    Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = marketplacePrimaryBlue
                )
                Text(
                    FreightStrings.searchWindowCompactHint(language),
                    color = marketplaceSlateText,
                    style = MaterialTheme.typography.labelMedium
                )
            }

            // This keeps the last row able to scroll clear of any bottom bar. With a 0.dp inset it
            // leaves 12.dp.
            Spacer(Modifier.height(innerPadding.calculateBottomPadding() + 12.dp))
        }
    }
}
