/*
 * Saves a new profile name through the repository. It then clears the updating flag and, if the
 * save failed, stores a localized error message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

suspend fun updateProfileName(
    repository: AuthAndLicensingRepository,
    trimmed: String,
    language: AppLanguage,
    isUpdatingProfile: MutableState<Boolean>,
    profileErrorMessage: MutableState<String>,
) {
    // The name is passed on exactly as received, with null as the second argument. This function
    // neither trims nor validates it.
    val result = repository.updateUserProfile(trimmed, null)
    isUpdatingProfile.value = false
    if (result.isFailure) {
        profileErrorMessage.value =
            AuthErrorMapper.toUserMessage(result.exceptionOrNull(), language)
    }
}
