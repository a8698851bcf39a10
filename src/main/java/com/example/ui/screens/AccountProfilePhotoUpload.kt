/*
 * Reads the image behind a content URI, scales it so its longer side is at most 400 px, encodes it
 * as a base64 JPEG and passes it to the repository's updateUserProfile. It then clears
 * isUpdatingProfile and, on failure, sets a localized profileErrorMessage. On the decode-failure,
 * result and exception paths, both state values are written inside withContext(Dispatchers.Main).
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun accountProfilePhotoUpload(
    context: Context,
    uri: Uri,
    repository: AuthAndLicensingRepository,
    language: AppLanguage,
    isUpdatingProfile: MutableState<Boolean>,
    profileErrorMessage: MutableState<String>
) {
    try {
        // If the resolver gives no stream, the function returns at once and leaves both state
        // values unchanged.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        inputStream.use { stream ->
            val originalBitmap = BitmapFactory.decodeStream(stream)
            // Data that cannot be decoded only clears the busy flag; no error message is set.
            if (originalBitmap == null) {
                withContext(Dispatchers.Main) {
                    isUpdatingProfile.value = false
                }
                return
            }
            
            // Resize to keep it small (max 400x400)
            val maxSizePx = 400
            val resizedBitmap = if (originalBitmap.width > maxSizePx || originalBitmap.height > maxSizePx) {
                // Dividing by the longer side keeps the aspect ratio. For example, 1200x800 gives
                // a ratio of 0.333, so the result is 400x266 because toInt truncates.
                val ratio = maxSizePx.toFloat() / Math.max(originalBitmap.width, originalBitmap.height)
                val targetWidth = (originalBitmap.width * ratio).toInt()
                val targetHeight = (originalBitmap.height * ratio).toInt()
                Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true)
            } else {
                // Images that already fit within 400x400 are encoded at their own size.
                originalBitmap
            }
            
            val outputStream = ByteArrayOutputStream()
            // Compress at 80% JPEG quality
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            // NO_WRAP keeps the base64 output on a single line with no inserted line breaks.
            val base64String = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            
            val updateResult = repository.updateUserProfile(null, base64String)
            withContext(Dispatchers.Main) {
                isUpdatingProfile.value = false
                updateResult.onFailure { error ->
                    profileErrorMessage.value = AuthErrorMapper.toUserMessage(error, language)
                }
            }
        }
    } catch (e: Exception) {
        // Any exception from opening, decoding, compressing or the repository call ends here and
        // goes through the same error mapper.
        withContext(Dispatchers.Main) {
            isUpdatingProfile.value = false
            profileErrorMessage.value = AuthErrorMapper.toUserMessage(e, language)
        }
    }
}
