/*
 * Ends a failed profile photo pick by clearing the updating flag and recording a user-facing error
 * message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper

fun profilePhotoPickFailed(
    e: Exception,
    language: AppLanguage,
    isUpdatingProfile: MutableState<Boolean>,
    profileErrorMessage: MutableState<String>,
) {
    isUpdatingProfile.value = false
    // The message text depends on both the exception and the selected language.
    profileErrorMessage.value = AuthErrorMapper.toUserMessage(e, language)
}
