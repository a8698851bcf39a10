package com.example.data

import com.example.localization.AppLanguage
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePlanTier
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class VehicleFirestoreBackend(
    private val r2MediaService: CloudflareR2MediaService
) : VehicleMarketplaceBackend {

    companion object {
        private const val COL_VEHICLES_PUBLIC = "vehicles_public"
        private const val COL_VEHICLE_PAYMENT_REQUESTS = "vehicle_payment_requests"
        private const val COL_VEHICLE_NOTIFICATIONS = "vehicle_notifications"
    }



    // Plan upgrade or renewal request flow: checks the caller and the receipt, uploads the receipt
    // image when needed, writes the payment request and a notification in one batch, and sends the
    // payment alert. Validation failures are returned without being logged.
    override suspend fun requestPlanUpgradeOrRenewal(
        ownerUid: String,
        sellerName: String,
        adId: String,
        targetTier: VehiclePlanTier,
        blocksOrMonths: Int,
        walletName: String,
        last4Digits: String,
        receiptUri: String?,
        nowMillis: Long
    ): Result<VehiclePaymentRequestRecord> = withContext(Dispatchers.IO) {
        runCatching {
            val uid = requireSignedInUid(ownerUid)
            if (!targetTier.isPaid()) {
                // Returning from withContext skips the rest of the runCatching block, so nothing
                // is uploaded or written for an unpaid tier.
                return@withContext Result.failure(IllegalArgumentException("Select a paid plan tier."))
            }
            
            val cleanedReceiptUri = receiptUri?.trim().orEmpty()
            if (cleanedReceiptUri.isBlank() || cleanedReceiptUri.startsWith("preview://")) {
                return@withContext Result.failure(IllegalArgumentException("Please attach a transfer receipt photo."))
            }

            // Verify ad is there and belongs to seller:
            val snapshot = firestore.collection(COL_VEHICLES_PUBLIC).document(adId).get().await()
            val listing = decodePublicListing(snapshot)
                ?: return@withContext Result.failure(IllegalStateException("Listing not found."))
            // Compared against the uid returned by requireSignedInUid, not the raw ownerUid
            // argument.
            if (listing.ownerUid != uid) {
                return@withContext Result.failure(SecurityException("Only the owner can upgrade this listing."))
            }

            // Created before the upload so the receipt object and the payment document share one
            // id. Example: "vpay_" plus the first 14 hex characters of a random UUID with dashes
            // removed.
            val requestId = "vpay_${UUID.randomUUID().toString().replace("-", "").take(14)}"
            
            // Upload receipt to Cloudflare R2 unless it is already a remote URL
            val resolvedReceiptPath = if (cleanedReceiptUri.startsWith("https://")) {
                cleanedReceiptUri
            } else {
                val upload = r2MediaService.uploadReceiptImage(
                    requestId = requestId,
                    listingId = adId,
                    localUri = cleanedReceiptUri
                ).getOrThrow()
                upload.receiptUrl
            }

            // Clamped to 1..6, so 0 or a negative value becomes 1 and 10 becomes 6. The amount
            // uses the clamped count, e.g. 3 × priceMmk.
            val safeBlocks = blocksOrMonths.coerceIn(1, 6)
            val totalAmount = safeBlocks * targetTier.priceMmk
            
            // The request, the listing link and the notification commit together or not at all.
            val batch = firestore.batch()
            val requestDoc = firestore.collection(COL_VEHICLE_PAYMENT_REQUESTS).document(requestId)
            val reqData = hashMapOf<String, Any?>(
                "paymentRequestId" to requestId,
                "submissionId" to listing.submissionId,
                "adId" to adId,
                "adTitle" to listing.title,
                "ownerUid" to uid,
                "sellerName" to sellerName.ifBlank { listing.sellerAccountName },
                "planTier" to targetTier.wireValue,
                "amountMmk" to totalAmount,
                "channelName" to walletName,
                "last4Digits" to last4Digits.trim(),
                "receiptUrl" to resolvedReceiptPath,
                "blocksOrMonths" to safeBlocks,
                "requestType" to "upgrade_renewal",
                "status" to VehiclePaymentStatus.PENDING.wireValue,
                "createdAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
            )
            batch.set(requestDoc, reqData)

            // Link the payment request to the public listing
            val listingDoc = firestore.collection(COL_VEHICLES_PUBLIC).document(adId)
            // Overwrites any earlier paymentRequestId, so the listing points only at the newest
            // request.
            batch.update(listingDoc, mapOf(
                "paymentRequestId" to requestId,
                "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
            ))

            // Notification
            val notifId = "vnot_$requestId"
            val notifRef = firestore.collection(COL_VEHICLE_NOTIFICATIONS).document(notifId)
            val notifData = hashMapOf<String, Any?>(
                "id" to notifId,
                "ownerUid" to uid,
                "type" to "PAYMENT_PENDING",
                "titleEn" to "Upgrade Request Submitted (${targetTier.badgeLabel})",
                "titleMy" to "${targetTier.badgeLabel} အဆင့်မြှင့်ငွေလွှဲ တင်သွင်းပြီးပါပြီ",
                "bodyEn" to "${listing.title} • ${VehicleMarketplaceRules.formatMmk(totalAmount, AppLanguage.ENGLISH)} awaits Admin approval.",
                "bodyMy" to "${listing.title} • Admin အတည်ပြုချက်စောင့်ဆိုင်းနေပါသည်။",
                "relatedAdId" to adId,
                "relatedSubmissionId" to listing.submissionId,
                "isRead" to false,
                "createdAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
            )
            batch.set(notifRef, notifData)

            batch.commit().await()

            // Sent only after a successful commit, so alerts never name a request that was not
            // stored.
            dispatchTelegramPaymentAlertNonBlocking(requestId)

            // createdAtMillis is the caller's clock, while the stored createdAt is the server
            // timestamp, so the two can differ.
            VehiclePaymentRequestRecord(
                id = requestId,
                submissionId = listing.submissionId,
                adId = adId,
                adTitle = listing.title,
                ownerUid = uid,
                planTier = targetTier,
                amountMmk = totalAmount,
                channelName = walletName,
                last4Digits = last4Digits.trim(),
                createdAtMillis = nowMillis,
                status = VehiclePaymentStatus.PENDING,
                receiptUrl = resolvedReceiptPath,
                telegramAlertSent = false
            )
        }.onFailure {
            // Rethrown so coroutine cancellation propagates instead of being logged and returned
            // as an ordinary failure.
            if (it is CancellationException) throw it
            logFirestoreError("requestPlanUpgradeOrRenewal", COL_VEHICLE_PAYMENT_REQUESTS, it)
        }
    }

}
