package com.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.example.data.RejectedPaymentAcknowledgementStore
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.PaymentRecord
import com.example.ui.screens.CommercialStage

/**
 * The selected record and stage are set before the payment dialog is shown, so it opens on this
 * record at PENDING_STATUS. The rejection dialog is hidden in the same pass.
 */
private fun acknowledgeRejectedPayment(
    acknowledgementStore: RejectedPaymentAcknowledgementStore,
    ownerSpace: String,
    record: PaymentRecord,
    acknowledgedIds: MutableState<Set<String>>,
    selectedPaymentRecord: MutableState<PaymentRecord?>,
    commercialStage: MutableState<CommercialStage>,
    rejectionDialogVisible: MutableState<Boolean>,
    paymentDialogVisible: MutableState<Boolean>
) {
    // The id set returned by the store replaces the in-memory state, so both hold the same
    // acknowledged ids.
    setAcknowledgedRequestIds(acknowledgedIds, acknowledgementStore.acknowledge(ownerSpace, record.requestId))
    setSelectedPayment(selectedPaymentRecord, record)
    setCommercialStage(commercialStage, CommercialStage.PENDING_STATUS)
    setRejectionDialogVisible(rejectionDialogVisible, false)
    setPaymentDialogVisible(paymentDialogVisible, true)
}

/**
 * If the context is not an Activity, only the dialog closes and the app keeps running.
 */
private fun confirmExit(context: Context, exitDialogVisible: MutableState<Boolean>) {
    setExitDialogVisible(exitDialogVisible, false)
    (context as? Activity)?.finish()
}

private fun dismissExitDialog(exitDialogVisible: MutableState<Boolean>) {
    setExitDialogVisible(exitDialogVisible, false)
}

// Dismiss requests are ignored.
private fun ignoreMandatoryUpdateDismiss() {
}

@Composable
private fun MandatoryUpdateTitle(language: State<AppLanguage>) {
    Text(
        text = Strings.mandatoryUpdateTitle(currentLanguage(language)),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun MandatoryUpdateMessage(
    language: State<AppLanguage>,
    remoteConfig: State<RemoteConfigData>
) {
    Text(
        text = Strings.mandatoryUpdateMessage(
            language = currentLanguage(language),
            latestVersionName = currentRemoteConfig(remoteConfig).latestVersionName
        ),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun MandatoryUpdateButton(
    remoteConfig: State<RemoteConfigData>,
    context: Context,
    language: State<AppLanguage>
) {
    Button(
        onClick = remember(remoteConfig, context) {
            {
                val updateUrl = currentRemoteConfig(remoteConfig).resolvedDownloadTargetUrl
                // startActivity throws when no app can handle the URL. The exception is swallowed,
                // so the click does nothing instead of crashing.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                } catch (_: Exception) {
                }
            }
        }
    ) {
        Text(Strings.updateAction(currentLanguage(language)))
    }
}

private fun openUpdateDialog(updateDialogVisible: MutableState<Boolean>) {
    setUpdateDialogVisible(updateDialogVisible, true)
}

@Composable
private fun UpdateAvailableTitle(language: State<AppLanguage>) {
    Text(
        text = Strings.updateAvailableTitle(currentLanguage(language)),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun UpdateAvailableMessage(
    language: State<AppLanguage>,
    remoteConfig: State<RemoteConfigData>
) {
    Text(
        text = Strings.updateAvailableMessage(
            language = currentLanguage(language),
            latestVersionName = currentRemoteConfig(remoteConfig).latestVersionName
        ),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun UpdateAvailableButton(
    remoteConfig: State<RemoteConfigData>,
    context: Context,
    updateDialogVisible: MutableState<Boolean>,
    language: State<AppLanguage>
) {
    Button(
        onClick = remember(remoteConfig, context) {
            {
                setUpdateDialogVisible(updateDialogVisible, true)
                val updateUrl = currentRemoteConfig(remoteConfig).resolvedDownloadTargetUrl
                // startActivity throws when no app can handle the URL. The exception is swallowed,
                // so the click does nothing instead of crashing.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                } catch (_: Exception) {
                }
            }
        }
    ) {
        Text(Strings.updateAction(currentLanguage(language)))
    }
}

@Composable
private fun UpdateLaterButton(
    updateDialogVisible: MutableState<Boolean>,
    language: State<AppLanguage>
) {
    OutlinedButton(onClick = remember {
        {
            setUpdateDialogVisible(updateDialogVisible, true)
        }
    }) {
        Text(Strings.laterAction(currentLanguage(language)))
    }
}

@Composable
fun ExitConfirmationDialog(
    language: AppLanguage,
    onConfirmExit: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back presses and taps outside the dialog run the same onDismiss as the dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = Strings.exitDialogTitle(language),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            ExitDialogText(language)
        },
        confirmButton = {
            ExitDialogConfirmButton(onConfirmExit, language)
        },
        dismissButton = {
            ExitDialogDismissButton(onDismiss, language)
        }
    )
}
