/*
 * Signs in with the current email and password and passes rememberMe through to the repository. It
 * then clears the loading flag and either calls onAuthSuccess or stores a localized error.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

internal suspend fun authSignInAction(
    repository: AuthAndLicensingRepository,
    email: MutableState<String>,
    password: MutableState<String>,
    rememberMe: Boolean,
    isLoading: MutableState<Boolean>,
    onAuthSuccess: () -> Unit,
    language: AppLanguage,
    errorMessage: MutableState<String?>
) {
    val result = repository.signInWithEmail(email.value, password.value, rememberMe)
    // The flag is cleared ahead of both outcomes, and errorMessage is only written on failure,
    // never reset here.
    isLoading.value = false
    result.fold(
        onSuccess = { onAuthSuccess() },
        onFailure = { error -> errorMessage.value = AuthErrorMapper.toUserMessage(error, language) }
    )
}
