/*
 * Applies the outcome of a profile photo pick to UI state. The updating flag is cleared whether
 * the pick succeeded or failed.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

fun profilePhotoPicked(
    result: Result<*>,
    language: AppLanguage,
    isUpdatingProfile: MutableState<Boolean>,
    profileErrorMessage: MutableState<String>,
) {
    isUpdatingProfile.value = false
    // On success, any error message already stored is left unchanged.
    if (result.isFailure) {
        profileErrorMessage.value =
            AuthErrorMapper.toUserMessage(result.exceptionOrNull(), language)
    }
}
