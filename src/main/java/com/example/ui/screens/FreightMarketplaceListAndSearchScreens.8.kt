package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.ui.theme.marketplacePrimaryBlue
import com.example.ui.theme.marketplacePrimaryBlueDiagonalBrush
import com.example.ui.theme.marketplacePastelAquaDiagonalBrush
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Two equal-width actions at the foot of the search results: fetch the next page, or show every
 * result at once. The LazyItemScope receiver means this can only be called from inside a lazy list
 * item.
 */
@Composable
private fun LazyItemScope.FreightSearchLoadMoreRow(
    model: FreightMarketplaceViewModel,
    language: AppLanguage,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Surface takes a solid colour, not a brush, so it stays transparent and the Box inside
        // paints the gradient. The border marks this as the secondary action.
        Surface(
            onClick = model::loadMoreSearchResults,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("freight_search_load_more"),
            shape = RoundedCornerShape(12.dp),
            color = Color.Transparent,
            border = BorderStroke(1.2.dp, marketplacePrimaryBlue),
        ) {
            // This repeats the 48.dp minimum so the gradient fills the whole button rather than
            // only the text's height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .background(marketplacePastelAquaDiagonalBrush),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = FreightStrings.loadMoreAction(language),
                    color = marketplacePrimaryBlue,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // This is the filled primary action, set apart by the darker gradient and the shadow.
        Surface(
            onClick = model::showAllSearchResults,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("freight_search_show_all"),
            shape = RoundedCornerShape(12.dp),
            color = Color.Transparent,
            contentColor = Color.White,
            shadowElevation = 2.dp,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .background(marketplacePrimaryBlueDiagonalBrush),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = FreightStrings.showAllAction(language),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
