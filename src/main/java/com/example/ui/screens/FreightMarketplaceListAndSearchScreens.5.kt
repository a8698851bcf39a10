package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceErrorRed
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

// Search form of the freight search screen: origin and destination pickers,
// the validation error row and the submit button.
@Composable
internal fun FreightSearchFormContent(
    state: FreightMarketplaceUiState,
    language: AppLanguage,
    isRtl: Boolean,
    vm: FreightMarketplaceViewModel,
    originPickerOpen: MutableState<Boolean>,
    destinationPickerOpen: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().background(freightCardSurfaceBrush).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Opening only sets the caller-owned flag to true; closing the picker is left to whoever
        // owns that state.
        FreightPickerFieldBox(
            label = FreightStrings.originCityLabel(language),
            selectedValue = state.searchOriginCity?.getDisplayName(isRtl),
            placeholder = FreightStrings.selectOriginPlaceholder(language),
            isRequired = true,
            leadingIcon = Icons.Default.LocationOn,
            onClick = { originPickerOpen.value = true },
            testTag = "freight_search_origin_picker"
        )
        // Test tags identify these nodes; renaming one breaks any test that looks it up.
        FreightPickerFieldBox(
            label = FreightStrings.destinationCityLabel(language),
            selectedValue = state.searchDestinationCity?.getDisplayName(isRtl),
            placeholder = FreightStrings.selectDestinationPlaceholder(language),
            isRequired = true,
            leadingIcon = Icons.Default.LocationOn,
            onClick = { destinationPickerOpen.value = true },
            testTag = "freight_search_destination_picker"
        )

        // Blank counts as no error, so an empty or whitespace-only message hides the whole
        // bordered row instead of showing an empty red box.
        if (!state.searchInputError.isNullOrBlank()) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, marketplaceErrorRed),
                color = Color.Transparent
            ) {
                SearchErrorRow(state)
            }
        }

        // The button is always enabled, even with no city chosen. The current language is passed
        // along with the search.
        Surface(
            onClick = { vm.executeSearch(language) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .testTag("freight_search_submit_button"),
            shape = RoundedCornerShape(12.dp),
            shadowElevation = 2.dp,
            color = Color.Transparent,
            contentColor = Color.White
        ) {
            SubmitButtonContent(language)
        }
    }
}

@Composable
private fun SearchErrorRow(state: FreightMarketplaceUiState) {
    Row(
        modifier = Modifier.fillMaxWidth().background(marketplaceAlertRedDiagonalBrush).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative; the adjacent text carries the message for screen readers.
        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = marketplaceErrorRed)
        // The caller renders this only when the error is non-blank, so the empty fallback is
        // reached only if the row is used elsewhere with a null error.
        Text(state.searchInputError ?: "", color = marketplaceErrorRed, style = MaterialTheme.typography.bodySmall)
    }
}
