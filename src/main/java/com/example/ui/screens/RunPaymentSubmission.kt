/*
 * Builds a payment request from the current form state, submits it through the repository and
 * routes the outcome into shared Compose state. Once the call returns, the submitting flag is
 * cleared. On success, or when the server already holds a pending payment, the code marks a
 * pending request and replaces trailing submit stages with the pending-status stage. Connectivity
 * and other failures only set an error message and leave the stage stack untouched.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.PaymentRecord
import com.example.model.PaymentSubmission
import com.example.model.WalletChannel

suspend fun runPaymentSubmission(
    planPriceNumeric: Long,
    repository: AuthAndLicensingRepository,
    selectedPlanMonths: MutableIntState,
    selectedWallet: MutableState<WalletChannel>,
    transactionLast4: MutableState<String>,
    selectedImageBase64: MutableState<String?>,
    selectedImageFileName: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    submittedRecord: MutableState<PaymentRecord?>,
    serverHasPending: MutableState<Boolean>,
    stageBackStack: MutableState<List<CommercialStage>>,
    language: AppLanguage,
    errorMessage: MutableState<String?>
) {
    // Snapshots the form values at call time, so later edits to these states do not change this
    // submission.
    val payment = PaymentSubmission(
        planMonths = selectedPlanMonths.intValue,
        amountMmk = planPriceNumeric,
        walletChannel = selectedWallet.value,
        last4Digits = transactionLast4.value,
        receiptImageBase64 = selectedImageBase64.value,
        receiptFileName = selectedImageFileName.value
    )
    val result = repository.submitPaymentRequest(payment)
    // Cleared before branching, so the flag resets on success and failure alike.
    isSubmitting.value = false

    result.onSuccess { record ->
        submittedRecord.value = record
        serverHasPending.value = true
        // Drop trailing submit steps before showing the pending status
        val updated = stageBackStack.value.toMutableList()
        // Pops every consecutive SUBMIT_PAYMENT from the top, so [A, SUBMIT_PAYMENT,
        // SUBMIT_PAYMENT] becomes [A]. The isNotEmpty check stops removeLast from throwing on an
        // empty list.
        while (updated.isNotEmpty() && updated.last() == CommercialStage.SUBMIT_PAYMENT) {
            updated.removeLast()
        }
        // A new list is assigned rather than mutating the old one, so the state holder registers
        // the change.
        stageBackStack.value = CommercialStageNavigator.pushStage(updated, CommercialStage.PENDING_STATUS)
    }.onFailure { error ->
        if (error is AuthAndLicensingRepository.PendingPaymentExistsException) {
            // An existing pending request gets the same flag and stage change as a success, plus
            // an explanatory message.
            serverHasPending.value = true
            errorMessage.value = Strings.pendingPaymentAlreadyExistsError(language)
            val updated = stageBackStack.value.toMutableList()
            while (updated.isNotEmpty() && updated.last() == CommercialStage.SUBMIT_PAYMENT) {
                updated.removeLast()
            }
            stageBackStack.value = CommercialStageNavigator.pushStage(updated, CommercialStage.PENDING_STATUS)
        } else if (error is AuthAndLicensingRepository.PaymentVerificationNetworkException) {
            // The stage stack is left as is, so the user stays on the current stage.
            errorMessage.value = Strings.pendingPaymentConnectivityError(language)
        } else {
            // Uses fixed English text when the error carries no localized message.
            errorMessage.value = error.localizedMessage ?: "Submission failed. Please try again."
        }
    }
}
