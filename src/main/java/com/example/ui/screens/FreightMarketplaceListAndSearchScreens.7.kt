package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.FreightPublicAd
import com.example.ui.theme.marketplaceAquaAccent
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplacePastelGreenDiagonalBrush
import com.example.ui.theme.marketplacePastelGreenText
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Origin, arrow and destination are separate flow-row children, so a long name can wrap onto the
 * next line.
 */
@Composable
private fun FlowRowScope.RouteRow(origin: String, destination: String) {
    Text(
        text = origin,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleMedium.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    )
    // The arrow has no content description, so screen readers announce only the two place names.
    // The auto-mirrored icon flips direction in right-to-left layouts.
    Icon(
        Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = null,
        tint = marketplaceAquaAccent,
        modifier = Modifier
            .padding(top = 3.dp)
            .size(17.dp),
    )
    Text(
        text = destination,
        color = marketplaceNavyText,
        style = MaterialTheme.typography.titleMedium.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    )
}

@Composable
private fun SearchMatchingCountBar(language: AppLanguage, state: FreightMarketplaceUiState) {
    // Background is applied before padding, so the brush also fills the padded area around the
    // label.
    Box(
        modifier = Modifier
            .background(marketplacePastelGreenDiagonalBrush)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        // The test tag lets UI tests find the count text.
        Text(
            text = FreightStrings.matchingCountLabel(language, state.searchMatchingCount),
            color = marketplacePastelGreenText,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.testTag("freight_search_matching_count"),
        )
    }
}

@Composable
private fun FreightSearchErrorItem(state: FreightMarketplaceUiState, language: AppLanguage, model: FreightMarketplaceViewModel) {
    // Retrying re-runs the search in the current language
    FreightErrorStateCard(
        state.searchError ?: "",
        language,
        { model.executeSearch(language) },
    )
}

@Composable
private fun FreightSearchEmptyItem(language: AppLanguage) {
    // The title reuses the matching-count label with zero, so the empty card uses the same wording
    // the count bar shows for no matches.
    FreightEmptyStateCard(
        FreightStrings.matchingCountLabel(language, 0),
        FreightStrings.noSearchResultsDesc(language),
    )
}

// Stable key for lazy list items
private fun FreightPublicAd.stableAdKey(): Any = adId
