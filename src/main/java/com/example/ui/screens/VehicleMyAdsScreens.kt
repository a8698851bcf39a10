package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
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
import com.example.localization.VehicleStrings
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleUploadAttempt
import com.example.ui.theme.marketplaceAlertRedDiagonalBrush
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplaceSlateText
import com.example.viewmodel.VehicleMarketplaceUiState
import com.example.viewmodel.VehicleMarketplaceViewModel

// Warning card for an unfinished upload attempt: the warning header,
// the attempt details and the row of action surfaces.
@Composable
private fun uploadAttemptCard(
    attempt: VehicleUploadAttempt,
    language: AppLanguage,
    model: VehicleMarketplaceViewModel,
    state: VehicleMarketplaceUiState
) {
    // The background comes before the padding, so the brush also fills the 12dp padded margin.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(marketplaceAlertRedDiagonalBrush)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Unfinished upload row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The null content description makes screen readers skip the icon. The title next to
            // it carries the warning text.
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = marketplaceErrorRed
            )
            Text(
                VehicleStrings.uploadIncompleteWarningTitle(language),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplaceErrorRed
            )
        }

        // Attempt title + remaining inactivity window
        Text(
            "${attempt.title} \u2022 ${VehicleMarketplaceRules.formatRemainingInactivityWindow(attempt, language = language)}",
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceNavyText
        )

        // Warning copy
        Text(
            VehicleStrings.uploadIncompleteWarningDesc(language),
            style = MaterialTheme.typography.bodySmall,
            color = marketplaceSlateText
        )

        // In preview mode a cleanup-simulation button shares the row
        // with the resume button.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The 48dp minimum height keeps the tap target at the Material minimum touch size even
            // if the label is short. UI tests look the surface up by its test tag, so the tag must
            // not change.
            Surface(
                onClick = { model.resumeIncompleteAttempt() },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("vehicle_my_ads_resume_upload"),
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
                contentColor = Color.White,
                shadowElevation = 2.dp
            ) {
                resumeButtonLabel(language)
            }

            // Only composed in preview mode. When it is absent, the resume surface is the only
            // weighted child and takes the full row width; when present, the two split the row
            // evenly.
            if (state.isPreviewMode) {
                // The fill is transparent, so the red border is the only outline that marks this
                // surface. UI tests also rely on its test tag.
                Surface(
                    onClick = { simulateCleanup(model, language) },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp)
                        .testTag("vehicle_my_ads_simulate_cleanup"),
                    shape = RoundedCornerShape(24.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, marketplaceErrorRed)
                ) {
                    simulateButtonLabel(language)
                }
            }
        }
    }
}
