package com.example.data

import android.util.Log
import com.example.model.VehicleCleanupDecision
import com.example.model.VehicleListingStatus
import com.example.model.VehicleUploadCleanupPolicy
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

class VehicleFirestoreBackend(
    private val r2MediaService: CloudflareR2MediaService
) : VehicleMarketplaceBackend {

    companion object {
        private const val TAG = "VehicleFirestoreBackend"
        private const val PUBLIC_COLLECTION = "vehicles_public"
        private const val UPLOAD_ATTEMPTS_COLLECTION = "vehicle_upload_attempts"
    }

    override suspend fun runIncompleteCleanup(ownerUid: String, nowMillis: Long): Int = withContext(Dispatchers.IO) {
        // A signed-out user or a blank owner returns 0 without querying.
        if (auth.currentUser == null || ownerUid.isBlank()) return@withContext 0
        try {
            val safeOwner = requireSignedInUid(ownerUid)
            val attempts = firestore.collection(UPLOAD_ATTEMPTS_COLLECTION)
                .whereEqualTo("ownerUid", safeOwner)
                .get().await()
            var deleted = 0

            for (doc in attempts.documents) {
                // Documents that fail to decode are skipped, so they are neither deleted nor
                // counted.
                val attempt = decodeUploadAttempt(doc) ?: continue
                val decision = VehicleUploadCleanupPolicy.evaluateCleanupCandidate(attempt, nowMillis)
                if (decision == VehicleCleanupDecision.DELETE_ABANDONED_INCOMPLETE) {
                    // The media cleanup result is ignored; the attempt record is removed either way.
                    r2MediaService.cleanupSubmissionMedia(attempt.submissionId, attempt.adId)
                    firestore.collection(UPLOAD_ATTEMPTS_COLLECTION).document(attempt.submissionId).delete().await()
                    deleted++
                }
            }
            deleted
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "runIncompleteCleanup failed: ${e.message}")
            0
        }
    }

    override suspend fun markAdAsSold(ownerUid: String, adId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            requireSignedInUid(ownerUid)
            // update fails when the document does not exist, so a missing ad becomes a failed
            // Result instead of a new document. updatedAt takes the server's clock.
            firestore.collection(PUBLIC_COLLECTION).document(adId).update(
                mapOf(
                    "status" to VehicleListingStatus.SOLD.wireValue,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            ).await()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logFirestoreError("markAdAsSold", "$PUBLIC_COLLECTION/$adId", e)
            Result.failure(e)
        }
    }

    override suspend fun hideActiveAd(ownerUid: String, adId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            requireSignedInUid(ownerUid)
            firestore.collection(PUBLIC_COLLECTION).document(adId).update(
                mapOf(
                    "status" to VehicleListingStatus.HIDDEN.wireValue,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            ).await()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logFirestoreError("hideActiveAd", "$PUBLIC_COLLECTION/$adId", e)
            Result.failure(e)
        }
    }
}
