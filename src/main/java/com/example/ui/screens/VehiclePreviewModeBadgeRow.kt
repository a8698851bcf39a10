package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.ui.theme.marketplacePendingYellowBg
import com.example.ui.theme.marketplacePendingYellowBorder
import com.example.ui.theme.marketplacePendingYellowText

/**
 * Banner shown while the marketplace runs on its local preview storage instead of a live backend.
 */
@Composable
fun VehiclePreviewModeBadgeRow(language: AppLanguage) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicle_preview_banner"),
        shape = RoundedCornerShape(12.dp),
        color = marketplacePendingYellowBg,
        border = BorderStroke(1.dp, marketplacePendingYellowBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = marketplacePendingYellowText,
            )
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = VehicleStrings.previewModeBannerTitle(language),
                    color = marketplacePendingYellowText,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    text = VehicleStrings.previewModeBannerDesc(language),
                    color = marketplacePendingYellowText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
