package com.example

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.RejectedPaymentDialogLabels
import com.example.data.formatRejectionReasonVerbatim
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.PaymentRecord
import com.example.ui.theme.harmonizedSapphireCard
import com.example.ui.theme.harmonizedSapphireLossRed
import com.example.ui.theme.harmonizedSapphireSuccessGreen

@Composable
fun ExitDialogMessage(language: AppLanguage) {
    Text(Strings.exitDialogMessage(language), style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun ExitConfirmButton(onConfirm: () -> Unit, language: AppLanguage) {
    // The error container colour sets confirm apart from the outlined cancel button beside it.
    Button(
        onClick = onConfirm,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
    ) {
        Text(Strings.exitDialogConfirm(language))
    }
}

@Composable
fun ExitCancelButton(onCancel: () -> Unit, language: AppLanguage) {
    // This button is also the dismiss button of the rejected-payment dialog, so changing the
    // exitDialogCancel text changes that dialog too.
    OutlinedButton(onClick = onCancel) {
        Text(Strings.exitDialogCancel(language))
    }
}

/**
 * Shows a rejected payment's reason and offers either closing the dialog or opening its details;
 * tests find the reason card and the icon by their test tags.
 */
@Composable
fun RejectedPaymentNotificationDialog(
    record: PaymentRecord,
    language: AppLanguage,
    onClose: () -> Unit,
    onViewDetails: () -> Unit
) {
    // Formatted once per distinct rejection reason
    val rejectionReason = remember(record.rejectionReason) {
        // The key is only the reason, so a different record with the same reason reuses the cached
        // text, and changes to other record fields never reformat it.
        formatRejectionReasonVerbatim(record.rejectionReason)
    }
    // Back press, outside taps and the dismiss button all call onClose, so every way out of the
    // dialog closes it the same way.
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = harmonizedSapphireCard,
        shape = RoundedCornerShape(16.dp),
        title = {
            Text(
                text = RejectedPaymentDialogLabels.title(language),
                color = harmonizedSapphireLossRed,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )
        },
        text = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("rejected_popup_reason_card"),
                shape = RoundedCornerShape(10.dp),
                color = harmonizedSapphireLossRed.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, harmonizedSapphireLossRed)
            ) {
                // The reason is shown as it comes from formatRejectionReasonVerbatim, and long
                // text wraps and stays centred inside the card.
                Text(
                    text = rejectionReason,
                    color = harmonizedSapphireLossRed,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 22.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp)
                )
            }
        },
        icon = {
            Icon(
                Icons.Rounded.ErrorOutline,
                contentDescription = "Warning",
                tint = harmonizedSapphireLossRed,
                modifier = Modifier
                    .size(30.dp)
                    .testTag("rejected_popup_warning")
            )
        },
        confirmButton = {
            Button(
                onClick = onViewDetails,
                colors = ButtonDefaults.buttonColors(containerColor = harmonizedSapphireSuccessGreen)
            ) {
                Text(
                    text = RejectedPaymentDialogLabels.viewDetails(language),
                    fontWeight = FontWeight.Medium
                )
            }
        },
        dismissButton = {
            ExitCancelButton(
                onCancel = onClose,
                language = language
            )
        }
    )
}
