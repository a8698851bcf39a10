/*
 * Registers a new account from the email, password and full-name states, clears the loading flag
 * after the repository returns, and then calls onAuthSuccess or stores a localized error.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

internal suspend fun authRegisterAction(
    repository: AuthAndLicensingRepository,
    email: MutableState<String>,
    password: MutableState<String>,
    fullName: MutableState<String>,
    isLoading: MutableState<Boolean>,
    onAuthSuccess: () -> Unit,
    language: AppLanguage,
    errorMessage: MutableState<String?>
) {
    val result = repository.registerWithEmail(email.value, password.value, fullName.value)
    // The flag is reset before fold, so onAuthSuccess runs with loading already false.
    isLoading.value = false
    result.fold(
        onSuccess = { onAuthSuccess() },
        onFailure = { error -> errorMessage.value = AuthErrorMapper.toUserMessage(error, language) }
    )
}
