/*
 * Writes an image-load failure message, including the exception's localized text, into Compose
 * error state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

fun reportPhotoLoadError(e: Exception, errorMessage: MutableState<String?>) {
    errorMessage.value = "Could not load image: ${e.localizedMessage}"
}
