/*
 * Asks the repository to send a verification email and reports the outcome through Compose state.
 * isResending is cleared either way. Success sets a localized confirmation with isError false, and
 * failure maps the exception to a localized message with isError true.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.Strings

internal suspend fun resendVerificationEmail(
    repository: AuthAndLicensingRepository,
    isResending: MutableState<Boolean>,
    language: AppLanguage,
    isError: MutableState<Boolean>,
    statusMessage: MutableState<String>
) {
    repository.sendEmailVerification().fold(
        onSuccess = {
            isResending.value = false
            isError.value = false
            statusMessage.value = Strings.verificationEmailSentAlert(language)
        },
        onFailure = {
            isResending.value = false
            isError.value = true
            statusMessage.value = AuthErrorMapper.toUserMessage(it, language)
        }
    )
}
