package com.example.data

import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePostFormState
import com.example.model.VehicleUploadAttempt
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class VehicleFirestoreBackend : VehicleMarketplaceBackend
{
    companion object

    override suspend fun saveIncompleteAttempt(
        ownerUid: String,
        form: VehiclePostFormState,
        nowMillis: Long
    ): Result<VehicleUploadAttempt> = withContext(Dispatchers.IO) {
        runCatching {
            val uid = requireSignedInUid(ownerUid)
            // Reusing the form's submission id keeps repeated saves writing to the same attempt
            // document instead of creating a new one each time.
            val submissionId = form.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
            // New ad ids are "veh_" followed by the first 16 hex digits of a random UUID.
            val adId = form.activeAdId?.takeIf { it.isNotBlank() }
                ?: ("veh_" + UUID.randomUUID().toString().replace("-", "").take(16))
            // Only photos marked UPLOADED count toward progress.
            val uploadedCount = form.photos.count {
                it.uploadStatus == VehiclePhotoUploadStatus.UPLOADED
            }
            val attempt = VehicleUploadAttempt(
                submissionId = submissionId,
                adId = adId,
                paymentRequestId = form.activePaymentRequestId,
                ownerUid = uid,
                title = form.title.trim().ifBlank { "Untitled Truck Draft" },
                category = form.category,
                planTier = form.selectedPlan,
                createdAtMillis = nowMillis,
                lastProgressAtMillis = nowMillis,
                totalPhotos = form.photos.size,
                uploadedPhotoCount = uploadedCount,
                paymentRequired = form.selectedPlan.isPaid,
                receiptRequired = !form.receiptPhotoUri.isNullOrBlank(),
                status = VehicleListingStatus.UPLOAD_INCOMPLETE,
                formSnapshot = form.copy(
                    activeSubmissionId = submissionId,
                    activeAdId = adId
                )
            )
            val data = hashMapOf<String, Any?>(
                "submissionId" to attempt.submissionId,
                "adId" to attempt.adId,
                "ownerUid" to uid,
                "title" to attempt.title,
                "category" to attempt.category.wireValue,
                "planTier" to attempt.planTier.wireValue,
                "createdAtMillis" to attempt.createdAtMillis,
                "lastProgressAtMillis" to attempt.lastProgressAtMillis,
                "totalPhotos" to attempt.totalPhotos,
                "uploadedPhotoCount" to attempt.uploadedPhotoCount,
                "receiptRequired" to attempt.receiptRequired,
                "receiptUploaded" to attempt.receiptUploaded,
                "status" to VehicleListingStatus.UPLOAD_INCOMPLETE.wireValue,
                "formSnapshotJson" to serializeFormSnapshot(checkNotNull(attempt.formSnapshot)),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // set() without merge replaces the whole document, so a payment id stored earlier is
            // dropped when the form no longer has one.
            attempt.paymentRequestId?.let { data["paymentRequestId"] = it }
            firestore.collection("vehicle_upload_attempts")
                .document(submissionId)
                .set(data)
                .await()
            attempt
        }.onFailure {
            // Cancellation is rethrown rather than logged so the caller's coroutine still cancels
            // instead of receiving it as an ordinary failed Result.
            if (it is CancellationException) throw it
            logFirestoreError("saveIncompleteAttempt", "vehicle_upload_attempts", it)
        }
    }

    override suspend fun loadMyAdsAndUploadAttempt(
        ownerUid: String,
        nowMillis: Long
    ): Result<VehicleOwnerAdsSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            // A signed-out user or blank uid gets an empty snapshot rather than a failure.
            if (auth.currentUser == null || ownerUid.isBlank()) {
                return@runCatching VehicleOwnerAdsSnapshot(emptyList(), null)
            }
            val uid = requireSignedInUid(ownerUid)
            // Cleanup finishes before either query starts, so the results reflect it.
            runIncompleteCleanup(uid, nowMillis)
            // Both queries run concurrently; if one fails, coroutineScope cancels the other.
            coroutineScope {
                val adsTask = async {
                    firestore.collection("vehicles_public")
                        .whereEqualTo("ownerUid", uid)
                        .orderBy("createdAtMillis", Query.Direction.DESCENDING)
                        .get()
                        .await()
                }
                val attemptTask = async {
                    firestore.collection("vehicle_upload_attempts")
                        .whereEqualTo("ownerUid", uid)
                        .get()
                        .await()
                }
                // Documents that fail to parse are skipped rather than failing the whole load.
                val adDocuments = adsTask.await().documents.mapNotNull { doc ->
                    doc.toVehicleAdDocument(doc.id)?.copy(firestoreDocumentId = doc.id)
                }
                // Only the first attempt that parses is returned; any others are ignored.
                val uploadAttempt = attemptTask.await().documents.firstNotNullOfOrNull {
                    it.toVehicleUploadAttempt()
                }
                VehicleOwnerAdsSnapshot(adDocuments, uploadAttempt)
            }
        }.onFailure {
            // Cancellation is rethrown rather than logged so the caller's coroutine still cancels
            // instead of receiving it as an ordinary failed Result.
            if (it is CancellationException) throw it
            logFirestoreError("loadMyAdsAndUploadAttempt", "vehicles_public", it)
        }
    }

}
