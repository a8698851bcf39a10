package com.example.data

import android.content.Context
import android.util.Log
import com.example.R
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class VehicleFirestoreBackend(
    private val context: Context,
    private val r2MediaService: CloudflareR2MediaService = CloudflareR2MediaService(context.applicationContext),
    private val telegramAlertService: TelegramAlertWorkerService = TelegramAlertWorkerService(),
) : VehicleMarketplaceBackend {

    private var isPreviewMode = false
    override fun isPreviewMode(): Boolean = isPreviewMode

    private val auth by lazy { Firebase.auth }
    private val firestore by lazy {
        // A missing string resource makes getString throw; that case and a blank id both fall back
        // to the default database.
        val databaseId = try {
            context.getString(R.string.firestore_database_id)
        } catch (_: Exception) {
            null
        }
        if (!databaseId.isNullOrBlank()) {
            Firebase.firestore(databaseId)
        } else {
            Firebase.firestore
        }
    }

    private fun requireSignedInUid(expectedOwnerUid: String? = null): String {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Please sign in to continue.")
        // A null or blank expected owner skips the ownership check.
        if (!expectedOwnerUid.isNullOrBlank() && expectedOwnerUid != uid) {
            throw SecurityException("Authenticated user mismatch.")
        }
        return uid
    }

    override suspend fun uploadVehiclePhoto_yxL6bBk(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset,
    ): Result<VehiclePhotoAsset> = withContext(Dispatchers.IO) {
        try {
            // An owner mismatch or missing sign-in throws here, and the catch below returns it as
            // a failed Result.
            requireSignedInUid(ownerUid)
            val uriText = photo.uriString
            if (uriText.isNullOrBlank()) {
                return@withContext Result.failure(IllegalArgumentException("No local image selected."))
            }
            // An https URI is treated as already hosted and is not uploaded again; the thumbnail
            // falls back to the full URL when none is set.
            if (uriText.startsWith("https://")) {
                return@withContext Result.success(
                    photo.copy(
                        uploadedThumbnailUrl = photo.thumbnailUrl ?: uriText,
                        uploadedFullUrl = uriText,
                        isUploaded = true,
                        uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                        uploadStage = null,
                    )
                )
            }
            val media = r2MediaService.uploadVehiclePhoto_yxL6bBk(
                submissionId,
                adId,
                photo.id,
                uriText,
            ).getOrThrow()
            Result.success(
                photo.copy(
                    uploadedThumbnailUrl = media.thumbnailUrl,
                    uploadedFullUrl = media.fullUrl,
                    isUploaded = true,
                    uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                    uploadStage = null,
                    intrinsicWidthPx = media.intrinsicWidthPx,
                    intrinsicHeightPx = media.intrinsicHeightPx,
                )
            )
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate, so it is rethrown before the general catch
            // can turn it into a failed Result.
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "uploadVehiclePhoto failed: ${t.message}")
            Result.failure(t)
        }
    }

    private suspend fun fetchActivePublicListings(): List<VehicleListing> {
        val snapshot = firestore.collection(COL_PUBLIC)
            .whereEqualTo("status", VehicleListingStatus.ACTIVE.wireValue)
            .limit(PUBLIC_FETCH_LIMIT)
            .get(Source.DEFAULT)
            .await()
        val nowMillis = System.currentTimeMillis()
        // The query limit is applied before this client-side expiry filter, so fewer than 200
        // listings may come back even when more active ones exist.
        return snapshot.documents.mapNotNull { doc ->
            decodePublicListing(doc)?.takeIf { listing ->
                isWithinActiveRetentionWindow(listing, nowMillis)
            }
        }
    }

    // A listing without any expiry timestamp counts as still active.
    private fun isWithinActiveRetentionWindow(listing: VehicleListing, nowMillis: Long): Boolean {
        if (listing.status != VehicleListingStatus.ACTIVE) {
            return false
        }
        val expiresAt = listing.paidExpiresAtMillis
        val freeAt = listing.freePeriodExpiresAtMillis
        if (expiresAt != null && expiresAt > nowMillis) {
            return true
        }
        if (freeAt != null && freeAt > nowMillis) {
            return true
        }
        // Only a listing with neither timestamp counts as open-ended. If one is set and already
        // past, the listing is dropped even when the other is null: paid expiry 1000, free null,
        // now 2000 gives false.
        return expiresAt == null && freeAt == null
    }

    override suspend fun loadHomePremiumRows_IoAF18A(): Result<Map<VehiclePlanTier, List<VehicleListing>>> =
        withContext(Dispatchers.IO) {
            try {
                // Signed-out callers get an empty map as a success, not an error.
                if (auth.currentUser == null) {
                    return@withContext Result.success(emptyMap())
                }
                val live = fetchActivePublicListings()
                Result.success(VehicleMarketplaceRules.buildHomePremiumRows(live))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logFirestoreError("loadHomePremiumRows", COL_PUBLIC, t)
                Result.failure(t)
            }
        }

    companion object {
        private const val TAG = "VehicleFirestoreBackend"
        private const val COL_PUBLIC = "vehicles_public"
        private const val COL_PRIVATE = "vehicles_private"

        private const val COL_PAYMENTS = "vehicle_payment_requests"
        private const val COL_ATTEMPTS = "vehicle_upload_attempts"
        private const val COL_NOTIFICATIONS = "vehicle_notifications"
        private const val PUBLIC_FETCH_LIMIT = 200L
    }
}
