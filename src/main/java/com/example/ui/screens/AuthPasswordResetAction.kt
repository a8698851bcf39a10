/*
 * Requests a password reset for the current email value, clears the loading flag once the
 * repository answers, and then shows either the localized reset-link message or a mapped error.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.Strings

internal suspend fun authPasswordResetAction(
    repository: AuthAndLicensingRepository,
    email: MutableState<String>,
    isLoading: MutableState<Boolean>,
    language: AppLanguage,
    infoMessage: MutableState<String?>,
    errorMessage: MutableState<String?>
) {
    val result = repository.sendPasswordReset(email.value)
    // The flag is cleared before branching, so it resets on both success and failure.
    isLoading.value = false
    result.fold(
        onSuccess = { infoMessage.value = Strings.resetLinkSentMessage(language) },
        onFailure = { error -> errorMessage.value = AuthErrorMapper.toUserMessage(error, language) }
    )
}
