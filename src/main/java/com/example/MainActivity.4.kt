package com.example

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.RejectedPaymentDialogLabels
import com.example.localization.AppLanguage
import com.example.ui.theme.harmonizedSapphireActionBlue
import com.example.ui.theme.harmonizedSapphireCardBorder
import com.example.ui.theme.harmonizedSapphireLossRed

// Reason heading with a warning icon, followed by the rejection message.
@Composable
private fun RejectedPaymentDetailsContent(
    message: String,
    language: AppLanguage
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The icon has no content description because the heading text beside it already says
            // the same thing, so screen readers skip it instead of announcing it twice.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = harmonizedSapphireLossRed
            )
            Text(
                text = RejectedPaymentDialogLabels.reasonHeading(language),
                color = harmonizedSapphireLossRed,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
        Text(
            text = message,
            color = Color.White,
            style = MaterialTheme.typography.bodySmall.copy(lineHeight = 19.sp)
        )
    }
}

/**
 * Filled primary action. It shares the 10dp corner shape and 48dp minimum height with the close
 * button so the two render as a matching pair.
 */
@Composable
private fun RejectedPaymentViewDetailsButton(
    onClick: () -> Unit,
    language: AppLanguage
) {
    // The 48dp minimum height keeps the touch target at the Material accessibility size even when
    // the label is short. Compose UI tests find this button by its test tag, so renaming the tag
    // means updating those lookups.
    Button(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("rejected_popup_view_details_button"),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = harmonizedSapphireActionBlue,
            contentColor = Color.White
        )
    ) {
        Text(
            text = RejectedPaymentDialogLabels.viewDetailsButton(language),
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Outlined secondary action. It dismisses without opening the details.
 */
@Composable
private fun RejectedPaymentCloseButton(
    onClick: () -> Unit,
    language: AppLanguage
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("rejected_popup_close_button"),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(1.dp, harmonizedSapphireCardBorder)
    ) {
        // The label color is set explicitly, so it stays white whatever content color the theme
        // gives outlined buttons.
        Text(
            text = RejectedPaymentDialogLabels.closeButton(language),
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }
}
