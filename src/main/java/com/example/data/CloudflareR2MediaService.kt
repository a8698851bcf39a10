/*
 * Sends local images to a media worker over HTTP and asks it to clean up a submission's media.
 * Each public method switches to Dispatchers.IO and wraps its work in runCatching, so a missing
 * sign-in, an unreadable Uri or a non-2xx reply comes back as a failed Result instead of an
 * exception. Both uploads read the bytes and MIME type from the content resolver and hand them to
 * postMultipart, which builds the form and parses the reply as JSON. All three calls end in
 * execute, which adds the bearer token and posts to the base URL from baseUrlProvider plus a path.
 */
package com.example.data

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Uploads vehicle photos and payment receipts to the vehicle media worker (Cloudflare R2 behind
 * it) and removes the media of an abandoned submission. The worker base URL comes from Remote
 * Config (vehicle_media_worker_url); every call carries the signed-in user's Firebase ID token.
 */
class CloudflareR2MediaService(
    private val context: Context,
    private val client: OkHttpClient = TelegramAlertWorkerService.defaultClient,
    private val baseUrlProvider: () -> String = { RemoteConfigManager.configState.value.vehicleMediaWorkerUrl },
) {

    suspend fun uploadVehiclePhoto(
        submissionId: String,
        adId: String,
        photoId: String,
        localUri: String,
    ): Result<UploadedVehicleMedia> = withContext(Dispatchers.IO) {
        runCatching {
            val bytes = readLocalBytes(localUri)
            // Pixel size is read from the image header only, without decoding the whole bitmap.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // When the bytes are not a decodable image, BitmapFactory leaves outWidth and
            // outHeight at -1, and those values become the width and height fallbacks below.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val json = postMultipart(
                path = "/vehicle/photos",
                fields = mapOf("submissionId" to submissionId, "adId" to adId, "photoId" to photoId),
                fileName = "$photoId.jpg",
                bytes = bytes,
                mimeType = mimeTypeOf(localUri),
            )
            // getString throws when fullUrl is missing, which fails the upload. The other fields
            // are optional: a blank thumbnailUrl falls back to fullUrl, a missing objectKey
            // becomes an empty string, and the pixel size defaults to the header values read
            // above.
            val fullUrl = json.getString("fullUrl")
            UploadedVehicleMedia(
                fullUrl = fullUrl,
                thumbnailUrl = json.optString("thumbnailUrl").ifBlank { fullUrl },
                objectKey = json.optString("objectKey"),
                intrinsicWidthPx = json.optInt("intrinsicWidthPx", bounds.outWidth),
                intrinsicHeightPx = json.optInt("intrinsicHeightPx", bounds.outHeight),
            )
        }
    }

    suspend fun uploadReceiptImage(
        paymentRequestId: String,
        adId: String,
        receiptLocalUri: String,
    ): Result<UploadedReceiptMedia> = withContext(Dispatchers.IO) {
        runCatching {
            val json = postMultipart(
                path = "/vehicle/receipts",
                fields = mapOf("paymentRequestId" to paymentRequestId, "adId" to adId),
                fileName = "$paymentRequestId.jpg",
                bytes = readLocalBytes(receiptLocalUri),
                mimeType = mimeTypeOf(receiptLocalUri),
            )
            // receiptUrl is required, because getString throws without it; objectKey reads as an
            // empty string when absent.
            UploadedReceiptMedia(
                receiptUrl = json.getString("receiptUrl"),
                objectKey = json.optString("objectKey"),
            )
        }
    }

    suspend fun cleanupSubmissionMedia(submissionId: String, adId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject()
                    .put("submissionId", submissionId)
                    .put("adId", adId)
                    .toString()
                    .toRequestBody("application/json".toMediaType())
                // The reply body is discarded; only the 2xx check inside execute decides success.
                execute(path = "/vehicle/cleanup", body = body)
                Unit
            }
        }

    // A null stream from openInputStream, for example for a Uri that no provider can open, becomes
    // an IOException. use closes the stream after the whole content has been read into memory.
    private fun readLocalBytes(localUri: String): ByteArray =
        context.contentResolver.openInputStream(Uri.parse(localUri))?.use { it.readBytes() }
            ?: throw IOException("Cannot read image: $localUri")

    // Falls back to image/jpeg when the content resolver reports no type, which matches the .jpg
    // file names that the uploads send.
    private fun mimeTypeOf(localUri: String): String =
        context.contentResolver.getType(Uri.parse(localUri)) ?: "image/jpeg"

    private suspend fun postMultipart(
        path: String,
        fields: Map<String, String>,
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
    ): JSONObject {
        // The text fields are added first and the image last, as the part named file.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .apply { fields.forEach { (name, value) -> addFormDataPart(name, value) } }
            .addFormDataPart("file", fileName, bytes.toRequestBody(mimeType.toMediaType()))
            .build()
        // An empty reply body parses as an empty object. Required keys then fail at getString, and
        // optional ones take their defaults.
        return JSONObject(execute(path, body).ifBlank { "{}" })
    }

    private suspend fun execute(path: String, body: okhttp3.RequestBody): String {
        val user = Firebase.auth.currentUser ?: throw IllegalStateException("Please sign in to continue.")
        // A null or blank token is treated the same as being signed out.
        val idToken = fetchIdToken(user)?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Please sign in to continue.")
        val request = Request.Builder()
            .url(baseUrlProvider().trimEnd('/') + path)
            .header("Authorization", "Bearer $idToken")
            .post(body)
            .build()
        // execute() blocks the calling thread, which is why every public method first moves to
        // Dispatchers.IO. use closes the response on both the return and the throw.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException("Media worker returned HTTP ${response.code} for $path")
            }
            return text
        }
    }
}
