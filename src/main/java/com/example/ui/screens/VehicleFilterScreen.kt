package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceNavSurface
import com.example.ui.theme.marketplaceNavyText
import com.example.viewmodel.VehicleMarketplaceUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Buy Truck filter: categories and regions as chips, price in lakh and model year as min/max
 * fields. Search runs the rules' validation first, and a refused filter shows its message here.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun VehicleFilterScreen(
    ui: VehicleMarketplaceUiState,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    onToggleCategory: (VehicleCategory) -> Unit,
    onToggleRegion: (MyanmarStateRegion) -> Unit,
    onPriceChanged: (String?, String?) -> Unit,
    onYearChanged: (String?, String?) -> Unit,
    onClearDraft: () -> Unit,
    onApply: () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
) {
    val draft = ui.draftFilter
    val coroutineScope = rememberCoroutineScope()
    val priceRowRequester = remember { BringIntoViewRequester() }
    val yearRowRequester = remember { BringIntoViewRequester() }

    Scaffold(
        topBar = {
            VehicleBrandedHeader(
                title = VehicleStrings.filterTitle(language),
                language = language,
                onBack = onBack,
                onToggleLanguage = onToggleLanguage,
            )
        },
        bottomBar = {
            Surface(color = marketplaceNavSurface, shadowElevation = 2.dp) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .imePadding()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    OutlinedButton(
                        onClick = onClearDraft,
                        modifier = Modifier.weight(1f).testTag("vehicle_filter_clear"),
                    ) { Text(VehicleStrings.clearAllAction(language)) }
                    Button(
                        onClick = onApply,
                        modifier = Modifier.weight(1f).testTag("vehicle_filter_search"),
                    ) { Text(VehicleStrings.searchAction(language)) }
                }
            }
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = 14.dp, vertical = 12.dp)
                .testTag("vehicle_filter_screen"),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ui.filterValidationError?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.testTag("vehicle_filter_error"),
                    color = marketplaceErrorRed,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                )
            }

            FilterGroupTitle(VehicleStrings.filterGroupCategory(language))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                VehicleStrings.categoryOptions().forEach { category ->
                    FilterChip(
                        selected = category in draft.selectedCategories,
                        onClick = { onToggleCategory(category) },
                        label = { Text(category.displayName(language)) },
                        modifier = Modifier.testTag("vehicle_filter_category_${category.wireValue}"),
                    )
                }
            }

            FilterGroupTitle(VehicleStrings.filterGroupRegion(language))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                VehicleStrings.regionOptions().forEach { region ->
                    FilterChip(
                        selected = region in draft.selectedRegions,
                        onClick = { onToggleRegion(region) },
                        label = { Text(region.displayName(language)) },
                        modifier = Modifier.testTag("vehicle_filter_region_${region.id}"),
                    )
                }
            }

            FilterGroupTitle(VehicleStrings.filterGroupPrice(language))
            Row(
                modifier = Modifier.fillMaxWidth().bringIntoViewRequester(priceRowRequester),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FilterNumberField(
                    value = draft.minPriceLakhInput,
                    label = VehicleStrings.minLabel(language),
                    tag = "vehicle_filter_min_price",
                    onValueChange = { onPriceChanged(it, null) },
                    onFocused = { coroutineScope.launchScroll { VehicleFilterMinPriceRowScroll(priceRowRequester) } },
                    modifier = Modifier.weight(1f),
                )
                FilterNumberField(
                    value = draft.maxPriceLakhInput,
                    label = VehicleStrings.maxLabel(language),
                    tag = "vehicle_filter_max_price",
                    onValueChange = { onPriceChanged(null, it) },
                    onFocused = { coroutineScope.launchScroll { VehicleFilterMaxPriceRowScroll(priceRowRequester) } },
                    modifier = Modifier.weight(1f),
                )
            }

            FilterGroupTitle(VehicleStrings.filterGroupYear(language))
            Row(
                modifier = Modifier.fillMaxWidth().bringIntoViewRequester(yearRowRequester),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                FilterNumberField(
                    value = draft.minYearInput,
                    label = VehicleStrings.minLabel(language),
                    tag = "vehicle_filter_min_year",
                    onValueChange = { onYearChanged(it, null) },
                    onFocused = { coroutineScope.launchScroll { VehicleFilterYearRowScroll(yearRowRequester) } },
                    modifier = Modifier.weight(1f),
                )
                FilterNumberField(
                    value = draft.maxYearInput,
                    label = VehicleStrings.maxLabel(language),
                    tag = "vehicle_filter_max_year",
                    onValueChange = { onYearChanged(null, it) },
                    onFocused = { coroutineScope.launchScroll { scrollYearRowIntoView(yearRowRequester) } },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** Starts the bring-into-view once the keyboard has had time to open. */
private fun CoroutineScope.launchScroll(block: suspend () -> Unit) {
    launch { block() }
}

@Composable
private fun FilterGroupTitle(text: String) {
    Text(
        text = text,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
    )
}

@Composable
private fun FilterNumberField(
    value: String,
    label: String,
    tag: String,
    onValueChange: (String) -> Unit,
    onFocused: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = modifier
            .onFocusChanged { if (it.isFocused) onFocused() }
            .testTag(tag),
    )
}
