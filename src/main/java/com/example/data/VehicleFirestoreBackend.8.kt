package com.example.data

import android.util.Log
import com.example.model.VehicleListing
import com.example.model.VehiclePaymentRequestRecord
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.util.Date
import java.util.concurrent.CancellationException

class VehicleFirestoreBackend(
    private val telegramAlertService: TelegramAlertWorkerService
) : VehicleMarketplaceBackend {

    // ---------------------------------------------------------------------------
    // Payment history
    // ---------------------------------------------------------------------------

    override suspend fun loadPaymentHistory(ownerUid: String): Result<List<VehiclePaymentRequestRecord>> =
        withContext(Dispatchers.IO) {
            try {
                // A signed-out user or a blank owner id gets an empty list rather than a failure.
                if (auth.currentUser == null || ownerUid.isBlank()) {
                    return@withContext Result.success(emptyList())
                }
                val uid = requireSignedInUid(ownerUid)
                val snapshot = firestore.collection("vehicle_payment_requests")
                    .whereEqualTo("ownerUid", uid)
                    .limit(100L)
                    .get()
                    .await()
                // Documents that decodePaymentRecord rejects are dropped. Sorting is newest first,
                // but only over the at most 100 documents the query returned.
                val records = snapshot.documents
                    .mapNotNull { decodePaymentRecord(it) }
                    .sortedByDescending { it.createdAt }
                Result.success(records)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation reaches the caller instead of being reported
                // as a failed Result.
                throw e
            } catch (e: Throwable) {
                logFirestoreError("loadPaymentHistory", "vehicle_payment_requests", e)
                Result.failure(e)
            }
        }

    /**
     * Non-blocking alert dispatch — failures other than cancellation are logged
     * but not propagated.
     */
    private suspend fun dispatchTelegramPaymentAlertNonBlocking(paymentRequestId: String) {
        try {
            val idToken = auth.currentUser
                ?.getIdToken(false)
                ?.await()
                ?.token
                .orEmpty()
            // With no user or no token, the alert is skipped without any log.
            if (idToken.isBlank()) return
            telegramAlertService.notifyPaymentCreated(idToken, paymentRequestId)
        } catch (e: CancellationException) {
            // Cancellation still propagates. Every other error is only logged, so the caller's
            // flow never fails because of the alert.
            throw e
        } catch (e: Throwable) {
            Log.w(
                TAG,
                "Non-blocking Telegram alert failed for $paymentRequestId: ${e.message}"
            )
        }
    }

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    private fun buildPublicPayload(
        listing: VehicleListing,
        coverPhotoId: String?
    ): Map<String, Any?> = hashMapOf(
        "adId" to listing.adId,
        "submissionId" to listing.submissionId,
        "ownerUid" to listing.ownerUid,
        "sellerAccountName" to listing.sellerAccountName,
        "category" to listing.category.wireValue,
        "planTier" to listing.planTier.wireValue,
        "status" to listing.status.wireValue,
        "title" to listing.title,
        "makeOrBrand" to listing.makeOrBrand,
        "modelYear" to listing.modelYear,
        "priceLakh" to listing.priceLakh,
        "sellingRegionId" to listing.sellingRegion.id,
        "isUnregisteredNewTrailer" to listing.isUnregisteredNewTrailer,
        "condition" to listing.condition.wireValue,
        "description" to listing.description,
        "photos" to listing.photos.map { photo ->
            hashMapOf<String, Any?>(
                "id" to photo.id,
                "fullUrl" to photo.fullUrl.orEmpty(),
                "thumbnailUrl" to (photo.thumbnailUrl ?: photo.fullUrl ?: "")
            ).apply {
                // Dimensions are written only when known, so readers must treat them as possibly
                // absent.
                photo.intrinsicWidthPx?.let { put("intrinsicWidthPx", it) }
                photo.intrinsicHeightPx?.let { put("intrinsicHeightPx", it) }
            }
        },
        "coverPhotoId" to coverPhotoId,
        "paidBlockCount" to listing.paidBlockCount,
        "createdAt" to FieldValue.serverTimestamp(),
        "tierActivatedAt" to FieldValue.serverTimestamp(),
        "emptyWeightUnit" to listing.emptyWeightUnit.wireValue
    ).apply {
        // Optional fields are left out when null rather than stored as null. Fixed keys such as
        // coverPhotoId are always written, even when null.
        listing.issuingRegion?.let { put("issuingRegionId", it.id) }
        listing.engineModel?.let { put("engineModel", it) }
        listing.horsepowerHp?.let { put("horsepowerHp", it) }
        listing.gearbox?.let { put("gearbox", it.wireValue) }
        listing.axleOrWheelConfig?.let { put("axleOrWheelConfig", it) }
        listing.engineConditionNote?.let { put("engineConditionNote", it) }
        listing.mileageBandNote?.let { put("mileageBandNote", it) }
        listing.trailerType?.let { put("trailerType", it.wireValue) }
        // Only the axle count is stored, not the axle object.
        listing.trailerAxles?.let { put("trailerAxles", it.count) }
        listing.emptyWeightValue?.let { put("emptyWeightValue", it) }
        // Epoch milliseconds become a Firestore Timestamp, for example 0 becomes
        // 1970-01-01T00:00:00Z.
        listing.freePeriodExpiresAtMillis?.let { put("freePeriodExpiresAt", Timestamp(Date(it))) }
        listing.paymentRequestId?.let { put("paymentRequestId", it) }
    }

    companion object {
        private const val TAG = "VehicleFirestoreBackend"
    }
}
