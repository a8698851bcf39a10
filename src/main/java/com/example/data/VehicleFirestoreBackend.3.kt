package com.example.data

import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePostFormState
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.util.UUID
import java.util.concurrent.CancellationException

class VehicleFirestoreBackend(
    private val r2MediaService: CloudflareR2MediaService
) : VehicleMarketplaceBackend {

    companion object {
        private const val PUBLIC_COLLECTION = "vehicles_public"
        private const val PRIVATE_COLLECTION = "vehicles_private"
        private const val PAYMENT_COLLECTION = "vehicle_payment_requests"
        private const val NOTIFICATION_COLLECTION = "vehicle_notifications"
    }

    // Resolves ids, uploads photos and receipt, writes the Firestore documents in one batch
    // and sends the payment alert.
    override suspend fun submitListing(
        ownerUid: String,
        sellerName: String,
        form: VehiclePostFormState,
        nowMillis: Long
    ): Result<VehicleSubmitOutcome> = withContext(Dispatchers.IO) {
        try {
            val safeUid = requireSignedInUid(ownerUid)
            // Reusing the form's submission id lets a retried submit find the listing an earlier
            // attempt already stored.
            val submissionId = form.activeSubmissionId?.takeIf { it.isNotBlank() } ?: VehicleMarketplaceRules.newSubmissionId()
            // A new ad id is "veh_" plus the first 16 hex characters of a dash-free UUID.
            val submitAdId = form.activeAdId?.takeIf { it.isNotBlank() } ?: "veh_${UUID.randomUUID().toString().replace("-", "").take(16)}"

            // A listing already stored under this submission id is returned instead of writing it again.
            val existingSnapshot = firestore.collection(PUBLIC_COLLECTION)
                .whereEqualTo("ownerUid", safeUid)
                .get()
                .await()
            // The duplicate check fetches every public listing of this owner and matches the
            // submission id locally. If the match cannot be decoded, the code falls through and
            // writes the listing again.
            val duplicate = existingSnapshot.documents.firstOrNull { it.getString("submissionId") == submissionId }
            if (duplicate != null) {
                val duplicateListing = decodePublicListing(duplicate)
                if (duplicateListing != null) {
                    // A replay uploads nothing and reports no payment request, so no payment alert
                    // is sent for it.
                    return@withContext Result.success(
                        VehicleSubmitOutcome(
                            submittedAd = duplicateListing,
                            paymentRequest = null,
                            idempotentReplay = true
                        )
                    )
                }
            }

            val cloudPhotos = mutableListOf<VehiclePhotoAsset>()
            form.photos.forEach { photo ->
                if (!photo.fullUrl.isNullOrBlank() && photo.fullUrl!!.startsWith("https://") && photo.uploadStatus == VehiclePhotoUploadStatus.UPLOADED) {
                    cloudPhotos.add(photo)
                } else {
                    // One photo without a local uri fails the whole submission, even if earlier
                    // photos in the loop were already uploaded.
                    val localUri = photo.uriString ?: return@withContext Result.failure(IllegalStateException("Each photo must be picked from device storage before submitting."))
                    val r2Result = r2MediaService.uploadVehiclePhoto(
                        submissionId = submissionId,
                        adId = submitAdId,
                        photoId = photo.id,
                        localUri = localUri
                    ).getOrThrow()
                    cloudPhotos.add(
                        photo.copy(
                            thumbnailUrl = r2Result.thumbnailUrl,
                            fullUrl = r2Result.fullUrl,
                            isCloudHosted = true,
                            uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                            uploadErrorMessage = null,
                            intrinsicWidthPx = r2Result.intrinsicWidthPx,
                            intrinsicHeightPx = r2Result.intrinsicHeightPx
                        )
                    )
                }
            }
            // This also rejects a form with no photos at all, since the loop then adds nothing.
            if (cloudPhotos.isEmpty()) {
                return@withContext Result.failure(IllegalArgumentException("Please attach at least 1 vehicle photo."))
            }

            val requiresPayment = form.selectedPlan.isPaid()
            // A retry keeps the payment id from the form. Otherwise the id is "vpay_" plus the
            // first 14 hex characters of a dash-free UUID.
            val finalPayReqId = if (requiresPayment) {
                form.activePaymentRequestId?.takeIf { it.isNotBlank() }
                    ?: "vpay_${UUID.randomUUID().toString().replace("-", "").take(14)}"
            } else null

            var finalReceiptUrl: String? = null
            if (requiresPayment && finalPayReqId != null) {
                val currentReceiptUrl = form.receiptPhotoUri?.trim().orEmpty()
                if (currentReceiptUrl.startsWith("https://")) {
                    finalReceiptUrl = currentReceiptUrl
                } else if (currentReceiptUrl.isBlank() || currentReceiptUrl.startsWith("preview://")) {
                    return@withContext Result.failure(IllegalArgumentException("Please attach a valid payment receipt photo."))
                } else {
                    val rReceiptResult = r2MediaService.uploadReceiptImage(
                        paymentRequestId = finalPayReqId,
                        adId = submitAdId,
                        receiptLocalUri = currentReceiptUrl
                    ).getOrThrow()
                    finalReceiptUrl = rReceiptResult.receiptUrl
                }
            }

            // Paid plans wait for approval and get no free expiry. Free listings go live at once
            // and expire from nowMillis.
            val listingStatus = if (requiresPayment) VehicleListingStatus.PENDING_APPROVAL else VehicleListingStatus.ACTIVE
            val expiryMark = if (!requiresPayment) VehicleMarketplaceRules.calculateFreeExpiry(nowMillis) else null

            var coverId = form.effectiveCoverPhotoId
            // The cover falls back to the first uploaded photo when the chosen id is null or no
            // longer among the uploaded photos.
            if (coverId == null || !cloudPhotos.any { it.id == coverId }) {
                coverId = cloudPhotos.first().id
            }

            // Blank seller names fall back to the auth display name, then to "Origin Seller".
            // Unparseable year and price default to the current year and 0.
            val publishingListing = VehicleListing(
                id = submitAdId,
                submissionId = submissionId,
                ownerUid = safeUid,
                sellerAccountName = (if (sellerName.isBlank()) (auth.currentUser?.displayName ?: "Origin Seller") else sellerName)
                    .trim().take(80).ifBlank { "Origin Seller" },
                sellerPhone = form.contactPhoneInput.trim(),
                category = form.category,
                planTier = form.selectedPlan,
                listingStatus = listingStatus,
                title = form.title.trim().take(140),
                makeOrBrand = form.makeOrBrand.trim().take(80),
                modelYear = form.modelYearInput.toIntOrNull() ?: VehicleMarketplaceRules.currentYear(),
                priceLakh = form.priceLakhInput.toLongOrNull() ?: 0L,
                sellingRegion = form.sellingRegion ?: MyanmarStateRegion.YANGON,
                issuingRegion = if (form.isUnregisteredNewTrailer) null else form.issuingRegion,
                isUnregisteredNewTrailer = form.isUnregisteredNewTrailer,
                condition = form.condition,
                engineModel = if (form.category.isTrailerOnly()) null else form.engineModel.trim().ifBlank { null },
                horsepower = if (form.category.isTrailerOnly()) null else form.horsepowerInput.toIntOrNull(),
                gearbox = if (form.category.isTrailerOnly()) null else form.gearbox,
                axleOrWheelConfig = if (form.category.isTrailerOnly()) null else form.axleOrWheelConfig.trim().ifBlank { null },
                engineConditionNote = form.engineConditionNote.trim().ifBlank { null },
                mileageBandNote = form.mileageBandNote.trim().ifBlank { null },
                trailerType = if (!form.category.isTrailerOnly() && form.category != VehicleCategory.TRACTOR_TRAILER_SET) null else form.trailerType,
                trailerAxles = if (!form.category.isTrailerOnly() && form.category != VehicleCategory.TRACTOR_TRAILER_SET) null else form.trailerAxles,
                emptyWeightValue = form.emptyWeightInput.trim().ifBlank { null },
                emptyWeightUnit = form.emptyWeightUnit,
                description = form.description.trim(),
                photos = cloudPhotos,
                coverPhotoId = coverId,
                createdAtMillis = nowMillis,
                lastRenewedAtMillis = nowMillis,
                renewalsCount = if (requiresPayment) 1 else 0,
                paidExpiryAtMillis = null,
                freeExpiryAtMillis = expiryMark,
                paymentRequestId = finalPayReqId,
                isSold = false
            )

            // The public, private, payment and notification documents commit together, so a
            // failure leaves none of them written.
            val batch = firestore.batch()
            val publicDocRef = firestore.collection(PUBLIC_COLLECTION).document(submitAdId)
            val privateDocRef = firestore.collection(PRIVATE_COLLECTION).document(submitAdId)
            val publicData = buildPublicPayload(publishingListing, coverId)
            val privateData = hashMapOf<String, Any?>(
                "adId" to submitAdId,
                "submissionId" to submissionId,
                "ownerUid" to safeUid,
                "sellerPhone" to publishingListing.sellerPhone,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            batch.set(publicDocRef, publicData)
            batch.set(privateDocRef, privateData)

            var paymentRecord: VehiclePaymentRequestRecord? = null
            // The payment document and alert are added only when a receipt URL exists. A paid
            // listing without one is written with no payment request.
            if (requiresPayment && finalPayReqId != null && !finalReceiptUrl.isNullOrBlank()) {
                val payData = hashMapOf<String, Any?>(
                    "paymentRequestId" to finalPayReqId,
                    "submissionId" to submissionId,
                    "adId" to submitAdId,
                    "adTitle" to publishingListing.title,
                    "ownerUid" to safeUid,
                    "sellerName" to publishingListing.sellerAccountName,
                    "planTier" to publishingListing.planTier.wireValue,
                    "amountMmk" to publishingListing.planTier.priceMmk,
                    "channelName" to (form.selectedWallet?.name ?: "KBZPay / KPay"),
                    "last4Digits" to form.transactionLast4.trim(),
                    "receiptUrl" to finalReceiptUrl,
                    "blocksOrMonths" to 1,
                    "requestType" to "initial",
                    "status" to VehiclePaymentStatus.PENDING.wireValue,
                    "createdAt" to FieldValue.serverTimestamp()
                )
                val paymentRef = firestore.collection(PAYMENT_COLLECTION).document(finalPayReqId)
                batch.set(paymentRef, payData)

                // The alert id is derived from the payment id, so a retry overwrites the same
                // notification instead of adding another.
                val adminAlertId = "vnot_$finalPayReqId"
                val notifData = hashMapOf<String, Any?>(
                    "id" to adminAlertId,
                    "ownerUid" to safeUid,
                    "type" to "PAYMENT_PENDING",
                    "titleEn" to "Payment Submitted for ${publishingListing.planTier.badgeLabel}",
                    "titleMy" to "${publishingListing.planTier.badgeLabel} ငွေပေးချေမှု တင်သွင်းပြီးပါပြီ",
                    "bodyEn" to "${publishingListing.title} awaits Admin payment verification.",
                    "bodyMy" to "${publishingListing.title} ကို Admin မှ ငွေလွှဲစစ်ဆေးနေပါသည်။",
                    "relatedAdId" to submitAdId,
                    "relatedSubmissionId" to submissionId,
                    "isRead" to false,
                    "createdAt" to FieldValue.serverTimestamp()
                )
                val notifRef = firestore.collection(NOTIFICATION_COLLECTION).document(adminAlertId)
                batch.set(notifRef, notifData)

                paymentRecord = VehiclePaymentRequestRecord(
                    paymentRequestId = finalPayReqId,
                    submissionId = submissionId,
                    adId = submitAdId,
                    adTitle = publishingListing.title,
                    ownerUid = safeUid,
                    planTier = publishingListing.planTier,
                    amountMmk = publishingListing.planTier.priceMmk,
                    channelName = form.selectedWallet?.name ?: "KBZPay / KPay",
                    last4Digits = form.transactionLast4.trim(),
                    createdAtMillis = nowMillis,
                    status = VehiclePaymentStatus.PENDING,
                    receiptUrl = finalReceiptUrl,
                    isRenewal = false
                )
            }

            batch.commit().await()

            // Cleanup runs only when the form carried a submission id. In that case submissionId
            // equals subId.
            val subId = form.activeSubmissionId
            if (!subId.isNullOrBlank()) {
                // Removing the stored upload attempt is best effort; failures are ignored.
                try {
                    // This runs after the commit, so a failed write keeps the stored attempt for
                    // the next retry.
                    val attemptRef = firestore.collection("vehicle_upload_attempts").document(submissionId)
                    val attemptSnap = attemptRef.get().await()
                    if (attemptSnap.exists()) {
                        attemptRef.delete().await()
                    }
                } catch (e: Throwable) {}
            }

            if (paymentRecord != null) {
                // The alert is sent only after the commit succeeds, so it always refers to a
                // payment request that was stored.
                dispatchTelegramPaymentAlertNonBlocking(paymentRecord.paymentRequestId)
            }

            Result.success(
                VehicleSubmitOutcome(
                    submittedAd = publishingListing,
                    paymentRequest = paymentRecord,
                    idempotentReplay = false
                )
            )
        } catch (c: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of the cancellation being
            // returned as a failed Result.
            throw c
        } catch (e: Throwable) {
            logFirestoreError("submitListing", PUBLIC_COLLECTION, e)
            Result.failure(e)
        }
    }

}
