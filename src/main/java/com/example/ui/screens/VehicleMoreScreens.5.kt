package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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
import com.example.model.UserAccount
import com.example.model.VehiclePaidTierCounts
import com.example.ui.theme.freightCardSurfaceBrush
import com.example.ui.theme.marketplaceCyanBorder
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState

/**
 * A blank display name falls back to "Origin Seller" even in preview mode.
 */
@Composable
private fun VehicleProfileSellerHeader(
    account: UserAccount?,
    state: VehicleMarketplaceUiState
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(freightCardSurfaceBrush)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Preview placeholders apply only when the account has no value at all.
        val displayName = account?.displayName?.ifBlank { "Origin Seller" }
            ?: if (state.isPreviewMode) {
                "Preview Seller"
            } else {
                "Origin Seller"
            }
        // A blank email becomes empty rather than null, so a blank real email stays hidden even in
        // preview mode; the preview address only fills in a null account or null email.
        val email = account?.email?.ifBlank { "" }
            ?: if (state.isPreviewMode) {
                "preview@seller.example"
            } else {
                ""
            }
        Text(
            text = displayName,
            color = marketplaceNavyText,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // An empty email string means no line is drawn.
        if (email.isNotBlank()) {
            Text(
                text = email,
                color = marketplaceSlateText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun VehicleProfileTierCounts(
    language: AppLanguage,
    counts: VehiclePaidTierCounts
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = if (language == AppLanguage.BURMESE) {
                "လက်ရှိအသက်ဝင်နေသော အဆင့်မြှင့်ကြော်ငြာ အရေအတွက်"
            } else {
                "Active Paid Listings by Tier"
            },
            color = marketplaceNavyText,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Tier labels stay in English whatever the language, and each weight of 1f splits the
            // row width equally across the three tiles.
            TierCountTile("Top Spot", counts.topSpotCount, Modifier.weight(1f))
            TierCountTile("Featured", counts.featuredCount, Modifier.weight(1f))
            TierCountTile("Bump", counts.bumpCount, Modifier.weight(1f))
        }
    }
}

/**
 * The caller's modifier carries the row weight, so tiles size to their share of the row.
 */
@Composable
private fun TierCountTile(
    label: String,
    count: Int,
    modifier: Modifier = Modifier
) {
    // The tag is built from the label, for example "Top Spot" gives "vehicle_tier_count_top_spot",
    // so renaming a label also renames its test tag.
    Surface(
        modifier = modifier.testTag("vehicle_tier_count_${label.lowercase().replace(" ", "_")}"),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, marketplaceCyanBorder)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            // The count is printed as given, with no clamping or formatting, so zero or negative
            // values appear literally.
            Text(
                text = count.toString(),
                color = marketplaceNavyText,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = label,
                color = marketplaceSlateText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
