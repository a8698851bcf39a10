package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePaymentRequestRecord
import com.example.ui.theme.marketplaceErrorRed
import com.example.ui.theme.marketplaceMutedText
import com.example.ui.theme.marketplaceNavyText
import com.example.ui.theme.marketplaceSlateText

// Content of a payment history card: tier and amount, status badge, ad title,
// channel with the last card digits, and the rejection reason when there is one.
@Composable
private fun PaymentRecordCard(
    record: VehiclePaymentRequestRecord,
    language: AppLanguage,
    borderColor: Color,
    backgroundBrush: Brush,
    statusColor: Color
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // SpaceBetween pins the status badge to the right edge, whatever the width of the tier and
        // amount text.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The amount is formatted for the current language.
            Text(
                text = "${record.planTier.badgeLabel} • ${VehicleMarketplaceRules.formatMmk(record.amountMmk, language)}",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText
            )
            // A transparent Surface color leaves the Box brush as the only fill. The Surface draws
            // the border and clips the gradient to the rounded corners.
            Surface(
                shape = RoundedCornerShape(8.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, borderColor),
                color = Color.Transparent
            ) {
                // Background comes before padding, so the brush also fills the 8.dp by 2.dp padded
                // area around the status text.
                Box(
                    modifier = Modifier
                        .background(backgroundBrush)
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = record.status.displayName(language),
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                        color = statusColor
                    )
                }
            }
        }

        Text(
            text = record.adTitle,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            color = marketplaceSlateText
        )

        // The "****" mask is a fixed literal. Only channelName and last4Digits come from the
        // record.
        Text(
            text = "${record.channelName} • **** ${record.last4Digits}",
            style = MaterialTheme.typography.labelMedium,
            color = marketplaceMutedText
        )

        // A null reason and a blank or whitespace-only reason both emit no line, so the Column
        // adds no extra 4.dp gap for it.
        record.rejectionReason?.let { reason ->
            if (reason.isNotBlank()) {
                Text(
                    text = reason,
                    style = MaterialTheme.typography.bodySmall,
                    color = marketplaceErrorRed
                )
            }
        }
    }
}
