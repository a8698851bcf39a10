/*
 * Stores a scaled bitmap and its Base64 text into two Compose state holders together.
 */
package com.example.ui.screens

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

fun applyScaledPhoto(
    scaled: Bitmap,
    b64: String,
    selectedImageBitmap: MutableState<Bitmap?>,
    selectedImageBase64: MutableState<String?>
) {
    selectedImageBitmap.value = scaled
    selectedImageBase64.value = b64
}
