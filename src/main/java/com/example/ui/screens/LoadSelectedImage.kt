/*
 * Reads an image from a content Uri, shrinks it, compresses it to JPEG and publishes both the
 * bitmap and its Base64 text to Compose state. Decoding and compression run on the caller's
 * dispatcher, and only the state writes switch to the main thread.
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSelectedImage(
    context: Context,
    uri: Uri,
    selectedImageBitmap: MutableState<Bitmap?>,
    selectedImageBase64: MutableState<String?>,
    errorMessage: MutableState<String?>
) {
    try {
        // A null stream or an undecodable image returns without touching any state, so no error
        // message is shown in those cases.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        inputStream.use { stream ->
            val bitmap = BitmapFactory.decodeStream(stream) ?: return
            val maxDimension = 800
            // Downscale so that the longer side is at most maxDimension pixels
            val scaledBitmap = if (bitmap.width <= maxDimension && bitmap.height <= maxDimension) {
                bitmap
            } else {
                // The scale comes from the longer side. For example, 1600x1200 gives 800/1600 =
                // 0.5 and an 800x600 result. Truncation to Int can drop a fractional pixel.
                val scale = (maxDimension.toFloat() / maxOf(bitmap.width, bitmap.height)).coerceAtMost(1f)
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(),
                    true
                )
            }
            val outputStream = ByteArrayOutputStream()
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)
            // NO_WRAP keeps the Base64 output on one line with no inserted line breaks.
            val base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)

            withContext(Dispatchers.Main) {
                selectedImageBitmap.value = scaledBitmap
                selectedImageBase64.value = base64
            }
        }
    } catch (error: Exception) {
        withContext(Dispatchers.Main) {
            errorMessage.value = error.message ?: "Failed to load image"
        }
    }
}
