/*
 * Reloads the current user through the repository, then either calls onVerified or writes an error
 * flag and a localized message into the supplied Compose state. isChecking is set to false on both
 * outcomes, so a busy flag raised by the caller is always lowered.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.Strings

internal suspend fun checkEmailVerified(
    repository: AuthAndLicensingRepository,
    isChecking: MutableState<Boolean>,
    onVerified: () -> Unit,
    language: AppLanguage,
    isError: MutableState<Boolean>,
    statusMessage: MutableState<String>
) {
    repository.reloadUser().fold(
        onSuccess = { isVerified ->
            isChecking.value = false
            if (isVerified) {
                // isError and statusMessage are left untouched on this path, so earlier error text
                // stays until something else clears it.
                onVerified()
            } else {
                isError.value = true
                statusMessage.value = Strings.stillNotVerifiedAlert(language)
            }
        },
        onFailure = {
            isChecking.value = false
            isError.value = true
            statusMessage.value = AuthErrorMapper.toUserMessage(it, language)
        }
    )
}
