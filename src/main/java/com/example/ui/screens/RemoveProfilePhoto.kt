/*
 * Suspends while the repository removes the profile photo. It then ends the updating state and, on
 * failure, stores a localized error message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

suspend fun removeProfilePhoto(
    repository: AuthAndLicensingRepository,
    language: AppLanguage,
    isUpdatingProfile: MutableState<Boolean>,
    profileErrorMessage: MutableState<String>,
) {
    val result = repository.removeProfilePhoto()
    // The flag is cleared only after the repository call returns, so it stays set for the whole
    // removal.
    isUpdatingProfile.value = false
    if (result.isFailure) {
        profileErrorMessage.value =
            AuthErrorMapper.toUserMessage(result.exceptionOrNull(), language)
    }
}
