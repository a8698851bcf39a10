/*
 * Connects the vehicle marketplace to Firebase Auth and Firestore, and sends photo and receipt
 * images to an R2 media service and payment alerts to a separate alert service. Each public
 * operation switches to Dispatchers.IO, checks the caller against the signed-in user through
 * requireSignedInUid, and returns a Result. Coroutine cancellation is rethrown, and other failures
 * are logged through logFirestoreError. A listing is stored as a public document and a private
 * document under the same ad id, and payment requests and notifications are committed in the same
 * batch as the records they belong to, with the alert sent only after the commit. Unfinished post
 * forms are saved as upload-attempt documents holding a JSON form snapshot, which
 * decodeUploadAttempt restores and runIncompleteCleanup later deletes. The decoders turn documents
 * back into models, fill absent fields with defaults and drop documents that lack required fields.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.R
import com.example.localization.AppLanguage
import com.example.model.EmptyWeightUnit
import com.example.model.MyanmarStateRegion
import com.example.model.TrailerAxleCount
import com.example.model.TrailerType
import com.example.model.VehicleCategory
import com.example.model.VehicleCleanupDecision
import com.example.model.VehicleCondition
import com.example.model.VehicleGearbox
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationItem
import com.example.model.VehicleNotificationType
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleUploadAttempt
import com.example.model.VehicleUploadCleanupPolicy
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The media and alert services default to instances built from the application context, so tests
 * or callers can pass their own. Every Firestore and Auth handle below is created lazily, on first
 * use.
 */
class VehicleFirestoreBackend(
    private val context: Context,
    private val r2MediaService: CloudflareR2MediaService = CloudflareR2MediaService(context.applicationContext),
    private val telegramAlertService: TelegramAlertWorkerService = TelegramAlertWorkerService(),
) : VehicleMarketplaceBackend {

    /**
     * Always false here, because this backend reads and writes live Firestore data.
     */
    override val isPreviewMode: Boolean = false

    internal val auth by lazy { Firebase.auth }
    /**
     * Reads an optional database id from string resources; a non-blank id selects that named
     * Firestore database, otherwise the project's default database is used.
     */
    internal val firestore by lazy {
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

    /**
     * Returns the current user's uid and is the gate for every write. It throws
     * IllegalStateException when nobody is signed in, and SecurityException when a non-blank
     * expectedOwnerUid differs from the signed-in uid. A null or blank expected uid skips the
     * comparison, so calling it with no argument only checks sign-in. Example: expected "u1" while
     * "u2" is signed in gives SecurityException, which the callers' catch blocks turn into a
     * failure Result.
     */
    internal fun requireSignedInUid(expectedOwnerUid: String? = null): String {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Please sign in to continue.")
        if (!expectedOwnerUid.isNullOrBlank() && expectedOwnerUid != uid) {
            throw SecurityException("Authenticated user mismatch.")
        }
        return uid
    }

    override suspend fun uploadVehiclePhoto(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset,
    ): Result<VehiclePhotoAsset> = withContext(Dispatchers.IO) {
        try {
            requireSignedInUid(ownerUid)
            val uriText = photo.uriString
            // A photo with no local URI fails right away, without contacting the media service.
            if (uriText.isNullOrBlank()) {
                return@withContext Result.failure(IllegalArgumentException("No local image selected."))
            }
            // A URI that is already an https URL is treated as uploaded and is not sent again; its
            // existing thumbnail is kept, or the URL itself serves as the thumbnail.
            if (uriText.startsWith("https://")) {
                return@withContext Result.success(
                    photo.copy(
                        thumbnailUrl = photo.thumbnailUrl ?: uriText,
                        fullUrl = uriText,
                        isUploaded = true,
                        uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                        errorMessage = null,
                    )
                )
            }
            // getOrThrow turns a media-service failure into an exception, so it reaches the
            // Throwable handler below and comes back as a failure Result.
            val media = r2MediaService.uploadVehiclePhoto(
                submissionId,
                adId,
                photo.id,
                uriText,
            ).getOrThrow()
            Result.success(
                photo.copy(
                    thumbnailUrl = media.thumbnailUrl,
                    fullUrl = media.fullUrl,
                    isUploaded = true,
                    uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                    errorMessage = null,
                    intrinsicWidthPx = media.intrinsicWidthPx,
                    intrinsicHeightPx = media.intrinsicHeightPx,
                )
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general Throwable handler, which would otherwise
            // swallow it into a failure Result and keep the cancelled coroutine from stopping.
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "uploadVehiclePhoto failed: ${t.message}")
            Result.failure(t)
        }
    }

    /**
     * Shared read path for the home rows and search. It queries documents whose status equals the
     * ACTIVE wire value, capped at PUBLIC_FETCH_LIMIT, and then drops documents that do not decode
     * or whose expiry has passed. The cap applies before the expiry filter, so fewer than 200
     * listings can come back even when more are stored. Source.DEFAULT reads from the server and
     * falls back to the local cache when the server cannot be reached.
     */
    internal suspend fun fetchActivePublicListings(): List<VehicleListing> {
        val snapshot = firestore.collection(COL_PUBLIC)
            .whereEqualTo("status", VehicleListingStatus.ACTIVE.wireValue)
            .limit(PUBLIC_FETCH_LIMIT)
            .get(Source.DEFAULT)
            .await()
        // The clock is read once, so every listing in this batch is judged against the same
        // instant.
        val nowMillis = System.currentTimeMillis()
        return snapshot.documents.mapNotNull { doc ->
            decodePublicListing(doc)?.takeIf { listing ->
                isWithinActiveRetentionWindow(listing, nowMillis)
            }
        }
    }

    // A listing without any expiry timestamp counts as still active.
    private fun isWithinActiveRetentionWindow(listing: VehicleListing, nowMillis: Long): Boolean {
        // A decoded status other than ACTIVE is rejected here as well, because decodePublicListing
        // normalises and defaults the status field on its own terms.
        if (listing.status != VehicleListingStatus.ACTIVE) {
            return false
        }
        val expiresAt = listing.paidExpiresAtMillis
        val freeAt = listing.freePeriodExpiresAtMillis
        // Either expiry in the future is enough. Example: with now = 2000, paidExpires = 1000 and
        // freeExpires = 5000, the free check passes and the result is true. With paidExpires =
        // 1000 and freeExpires null, both checks fail and the last line returns false, because one
        // expiry is present.
        if (expiresAt != null && expiresAt > nowMillis) {
            return true
        }
        if (freeAt != null && freeAt > nowMillis) {
            return true
        }
        return expiresAt == null && freeAt == null
    }

    override suspend fun loadHomePremiumRows(): Result<Map<VehiclePlanTier, List<VehicleListing>>> =
        withContext(Dispatchers.IO) {
            try {
                // A signed-out user gets an empty map as a success, not a failure, so the home
                // screen simply shows no premium rows.
                if (auth.currentUser == null) {
                    return@withContext Result.success(emptyMap())
                }
                val live = fetchActivePublicListings()
                // Grouping the live listings into per-tier rows is left entirely to
                // VehicleMarketplaceRules.
                Result.success(VehicleMarketplaceRules.buildHomePremiumRows(live))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logFirestoreError("loadHomePremiumRows", COL_PUBLIC, t)
                Result.failure(t)
            }
        }

    override suspend fun loadBuyTruckPage(
        offset: Int,
        limit: Int,
        pinnedLeadAdId: String?,
        simulateFailure: Boolean,
    ): Result<VehicleBuyPage> = withContext(Dispatchers.IO) {
        // The paging work, including simulated failure and the pinned lead ad, is delegated to
        // loadBuyTruckPageOnIo on the IO dispatcher. This method adds no sign-in check and no
        // error handling of its own.
        loadBuyTruckPageOnIo(
            simulateFailure = simulateFailure,
            pinnedLeadAdId = pinnedLeadAdId,
            offset = offset,
            limit = limit,
        )
    }

    override suspend fun searchVehicles(filter: VehicleSearchFilter): Result<VehicleSearchResults> =
        withContext(Dispatchers.IO) {
            try {
                // Signed-out search returns empty default results as a success.
                if (auth.currentUser == null) {
                    return@withContext Result.success(VehicleSearchResults())
                }
                val all = fetchActivePublicListings()
                // Filtering runs in memory over the capped active set from
                // fetchActivePublicListings, so search can only match listings inside that fetch.
                Result.success(VehicleMarketplaceRules.applySearchFilter(all, filter))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logFirestoreError("searchVehicles", VEHICLES_PUBLIC_PATH, t)
                Result.failure(t)
            }
        }

    override suspend fun loadListingDetail(adId: String): Result<VehicleListing?> =
        withContext(Dispatchers.IO) {
            try {
                // Signed out, a document that does not exist, and a document that does not decode
                // all produce success(null) and not a failure.
                if (auth.currentUser == null) {
                    return@withContext Result.success(null)
                }
                val snap = firestore.collection(VEHICLES_PUBLIC_PATH).document(adId).get().await()
                val base = decodePublicListing(snap) ?: return@withContext Result.success(null)
                // Private fields are optional; a failed read falls back to the public listing values.
                val priv = try {
                    firestore.collection("vehicles_private").document(adId).get().await()
                } catch (ignored: Throwable) {
                    null
                }
                // A non-blank phone from the private document wins over the public value.
                // buildPublicPayload writes no sellerPhone, so for listings written by
                // submitListing the phone comes only from the private document.
                val phoneFromPriv = priv?.getString("sellerPhone")?.trim().orEmpty()
                // A blank or missing private rejection reason keeps whatever the decoded public
                // listing carries.
                val rejectionFromPriv = priv?.getString("rejectionReason")?.trim()?.takeIf { it.isNotBlank() }
                Result.success(
                    base.copy(
                        sellerPhone = phoneFromPriv.ifBlank { base.sellerPhone },
                        rejectionReason = rejectionFromPriv ?: base.rejectionReason,
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logFirestoreError("loadListingDetail", "$VEHICLES_PUBLIC_PATH/$adId", t)
                Result.failure(t)
            }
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
            // Everything below runs as this uid, and a mismatch with ownerUid aborts before any
            // read or upload.
            val safeUid = requireSignedInUid(ownerUid)
            // The form's existing submission id is reused so that a retry of the same form targets
            // the same id; a fresh id is generated only when the form has none.
            val submissionId = form.activeSubmissionId?.takeIf { it.isNotBlank() } ?: VehicleMarketplaceRules.newSubmissionId()
            // New ad ids are "veh_" plus the first 16 hex digits of a dash-less random UUID.
            // Example: UUID 123e4567-e89b-12d3-a456-426614174000 gives "veh_123e4567e89b12d3".
            val submitAdId = form.activeAdId?.takeIf { it.isNotBlank() } ?: "veh_${UUID.randomUUID().toString().replace("-", "").take(16)}"

            // A listing already stored under this submission id is returned instead of writing it again.
            val existingSnapshot = firestore.collection(PUBLIC_COLLECTION)
                .whereEqualTo("ownerUid", safeUid)
                .get()
                .await()
            // The query fetches all of the owner's public listings and the submission id is
            // matched on the client. If a match exists but fails to decode, the method goes on and
            // writes the listing as new.
            val duplicate = existingSnapshot.documents.firstOrNull { it.getString("submissionId") == submissionId }
            if (duplicate != null) {
                val duplicateListing = decodePublicListing(duplicate)
                if (duplicateListing != null) {
                    return@withContext Result.success(
                        VehicleSubmitOutcome(
                            listing = duplicateListing,
                            paymentRequest = null,
                            deduplicated = true
                        )
                    )
                }
            }

            val cloudPhotos = mutableListOf<VehiclePhotoAsset>()
            form.photos.forEach { photo ->
                if (!photo.fullUrl.isNullOrBlank() && photo.fullUrl!!.startsWith("https://") && photo.uploadStatus == VehiclePhotoUploadStatus.UPLOADED) {
                    cloudPhotos.add(photo)
                } else {
                    // A photo without a local URI ends the whole submission before any Firestore
                    // write. Photos already uploaded earlier in this loop are not removed here.
                    val localUri = photo.uriString ?: return@withContext Result.failure(IllegalStateException("Each photo must be picked from device storage before submitting."))
                    // getOrThrow sends any upload failure to the outer catch, where it is logged
                    // as a submitListing failure.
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
                            isUploaded = true,
                            uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                            errorMessage = null,
                            intrinsicWidthPx = r2Result.intrinsicWidthPx,
                            intrinsicHeightPx = r2Result.intrinsicHeightPx
                        )
                    )
                }
            }
            // This fails only when the form held no photos at all, because every photo either went
            // into the list or ended the method above.
            if (cloudPhotos.isEmpty()) {
                return@withContext Result.failure(IllegalArgumentException("Please attach at least 1 vehicle photo."))
            }

            val requiresPayment = form.selectedPlan.isPaid
            // A paid plan reuses the form's payment request id when it has one, otherwise "vpay_"
            // plus 14 hex digits of a random UUID. Free plans carry no payment id.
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
                    val uploadedReceipt = r2MediaService.uploadReceiptImage(
                        paymentRequestId = finalPayReqId,
                        adId = submitAdId,
                        receiptLocalUri = currentReceiptUrl
                    ).getOrThrow()
                    finalReceiptUrl = uploadedReceipt.receiptUrl
                }
            }

            // Paid listings wait for approval and get no free expiry. Free listings go live
            // immediately with an expiry computed from nowMillis, which makes them pass the
            // retention check until it lapses.
            val listingStatus = if (requiresPayment) VehicleListingStatus.PENDING_APPROVAL else VehicleListingStatus.ACTIVE
            val expiryMark = if (!requiresPayment) VehicleMarketplaceRules.calculateFreeExpiry(nowMillis) else null

            var coverId = form.effectiveCoverPhotoId
            // The chosen cover falls back to the first uploaded photo when it is unset or not
            // among them. Example: cover "p9" with photos p1 and p2 becomes p1.
            if (coverId == null || !cloudPhotos.any { it.id == coverId }) {
                coverId = cloudPhotos.first().id
            }

            // Form input is normalised here. The seller name comes from the argument, then the
            // account display name, then a fixed fallback, trimmed and cut to 80 characters. The
            // title is cut to 140 characters. An unparsable year becomes the current year and an
            // unparsable price becomes 0. Trailer-only categories drop the engine, horsepower,
            // gearbox and axle fields, and trailer type and axles are kept only for trailer-only
            // categories or TRACTOR_TRAILER_SET. A new unregistered trailer has no issuing region.
            val publishingListing = VehicleListing(
                adId = submitAdId,
                submissionId = submissionId,
                ownerUid = safeUid,
                sellerAccountName = (if (sellerName.isBlank()) (auth.currentUser?.displayName ?: "Origin Seller") else sellerName)
                    .trim().take(80).ifBlank { "Origin Seller" },
                sellerPhone = form.contactPhoneInput.trim(),
                category = form.category,
                planTier = form.selectedPlan,
                status = listingStatus,
                title = form.title.trim().take(140),
                makeOrBrand = form.makeOrBrand.trim().take(80),
                modelYear = form.modelYearInput.toIntOrNull() ?: VehicleMarketplaceRules.currentYear(),
                priceLakh = form.priceLakhInput.toLongOrNull() ?: 0L,
                sellingRegion = form.sellingRegion ?: MyanmarStateRegion.YANGON,
                issuingRegion = if (form.isUnregisteredNewTrailer) null else form.issuingRegion,
                isUnregisteredNewTrailer = form.isUnregisteredNewTrailer,
                condition = form.condition,
                engineModel = if (form.category.isTrailerOnly) null else form.engineModel.trim().ifBlank { null },
                horsepowerHp = if (form.category.isTrailerOnly) null else form.horsepowerInput.toIntOrNull(),
                gearbox = if (form.category.isTrailerOnly) null else form.gearbox,
                axleOrWheelConfig = if (form.category.isTrailerOnly) null else form.axleOrWheelConfig.trim().ifBlank { null },
                engineConditionNote = form.engineConditionNote.trim().ifBlank { null },
                mileageBandNote = form.mileageBandNote.trim().ifBlank { null },
                trailerType = if (!form.category.isTrailerOnly && form.category != VehicleCategory.TRACTOR_TRAILER_SET) null else form.trailerType,
                trailerAxles = if (!form.category.isTrailerOnly && form.category != VehicleCategory.TRACTOR_TRAILER_SET) null else form.trailerAxles,
                emptyWeightValue = form.emptyWeightInput.trim().ifBlank { null },
                emptyWeightUnit = form.emptyWeightUnit,
                description = form.description.trim(),
                photos = cloudPhotos,
                coverPhotoId = coverId,
                createdAtMillis = nowMillis,
                tierActivatedAtMillis = nowMillis,
                paidBlockCount = if (requiresPayment) 1 else 0,
                paidExpiresAtMillis = null,
                freePeriodExpiresAtMillis = expiryMark,
                paymentRequestId = finalPayReqId
            )

            // The public and private documents, and for paid plans the payment request and
            // notification, go into a single batch, so either all of them are written or none.
            val batch = firestore.batch()
            val publicDocRef = firestore.collection(PUBLIC_COLLECTION).document(submitAdId)
            val privateDocRef = firestore.collection(PRIVATE_COLLECTION).document(submitAdId)
            // The public document carries the display fields. The private document keeps the
            // seller phone apart, keyed by the same ad id so the two can be joined in
            // loadListingDetail.
            val publicData = buildPublicPayload(publishingListing, coverId)
            val privateData = hashMapOf<String, Any?>(
                "adId" to submitAdId,
                "submissionId" to submissionId,
                "ownerUid" to safeUid,
                "sellerPhone" to publishingListing.sellerPhone,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // set replaces any existing document, so resubmitting with the same ad id overwrites
            // the earlier public and private data.
            batch.set(publicDocRef, publicData)
            batch.set(privateDocRef, privateData)

            var paymentRecord: VehiclePaymentRequestRecord? = null
            // The payment request and its notification are added only when a paid plan produced a
            // receipt URL above.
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
                // The payment document is keyed by the payment request id, so a retry that reuses
                // activePaymentRequestId overwrites the same request instead of creating a second
                // one.
                val paymentRef = firestore.collection(PAYMENT_COLLECTION).document(finalPayReqId)
                batch.set(paymentRef, payData)

                // The notification id is derived from the payment request id, so a retry also
                // overwrites its notification.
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

                // The returned record mirrors the stored payment data, except that its submission
                // time is nowMillis while the document stores a server timestamp.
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
                    submittedAtMillis = nowMillis,
                    status = VehiclePaymentStatus.PENDING,
                    receiptPreviewUri = finalReceiptUrl
                )
            }

            // Nothing in Firestore changes until this commit; a failure here leaves only the media
            // already uploaded.
            batch.commit().await()

            val subId = form.activeSubmissionId
            if (!subId.isNullOrBlank()) {
                // Removing the stored upload attempt is best effort; failures are ignored.
                try {
                    val attemptRef = firestore.collection("vehicle_upload_attempts").document(submissionId)
                    val attemptSnap = attemptRef.get().await()
                    if (attemptSnap.exists()) {
                        attemptRef.delete().await()
                    }
                } catch (e: Throwable) {}
            }

            if (paymentRecord != null) {
                // The alert is sent only after the commit, so the payment request it names already
                // exists.
                dispatchTelegramPaymentAlertNonBlocking(paymentRecord.paymentRequestId)
            }

            Result.success(
                VehicleSubmitOutcome(
                    listing = publishingListing,
                    paymentRequest = paymentRecord,
                    deduplicated = false
                )
            )
        } catch (c: CancellationException) {
            throw c
        } catch (e: Throwable) {
            logFirestoreError("submitListing", PUBLIC_COLLECTION, e)
            Result.failure(e)
        }
    }

    override suspend fun saveIncompleteAttempt(
        ownerUid: String,
        form: VehiclePostFormState,
        nowMillis: Long
    ): Result<VehicleUploadAttempt> = withContext(Dispatchers.IO) {
        // runCatching also catches cancellation; onFailure rethrows it below, so only real
        // failures come back as a failure Result.
        runCatching {
            val uid = requireSignedInUid(ownerUid)
            // The submission and ad ids follow the same reuse-or-generate rule as submitListing,
            // so a draft and its final submission share ids.
            val submissionId = form.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
            // New ad ids are "veh_" followed by the first 16 hex digits of a random UUID.
            val adId = form.activeAdId?.takeIf { it.isNotBlank() }
                ?: ("veh_" + UUID.randomUUID().toString().replace("-", "").take(16))
            // Only photos marked UPLOADED count toward progress, whatever their URLs hold.
            val uploadedCount = form.photos.count {
                it.uploadStatus == VehiclePhotoUploadStatus.UPLOADED
            }
            // receiptUploaded only means a receipt URI is set, even a local one. The snapshot
            // stores the resolved ids, so restoring the draft reuses them.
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
                receiptRequired = form.selectedPlan.isPaid,
                receiptUploaded = !form.receiptPhotoUri.isNullOrBlank(),
                status = VehicleListingStatus.UPLOAD_INCOMPLETE,
                formSnapshot = form.copy(
                    activeSubmissionId = submissionId,
                    activeAdId = adId
                )
            )
            // Times are stored as plain millisecond numbers rather than Firestore timestamps, and
            // decodeUploadAttempt reads them back with getLong.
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
            // The payment request id is written only when present. Because set replaces the whole
            // document, a later save without one removes the earlier value.
            attempt.paymentRequestId?.let { data["paymentRequestId"] = it }
            // The attempt document is keyed by submission id, so each save of the same draft
            // overwrites the previous one.
            firestore.collection("vehicle_upload_attempts")
                .document(submissionId)
                .set(data)
                .await()
            attempt
        }.onFailure {
            if (it is CancellationException) throw it
            logFirestoreError("saveIncompleteAttempt", "vehicle_upload_attempts", it)
        }
    }

    override suspend fun loadMyAdsAndUploadAttempt(
        ownerUid: String,
        nowMillis: Long
    ): Result<VehicleOwnerAdsSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            // Signed out or a blank owner gives an empty snapshot with no attempt, as a success.
            if (auth.currentUser == null || ownerUid.isBlank()) {
                return@runCatching VehicleOwnerAdsSnapshot(emptyList(), null)
            }
            val uid = requireSignedInUid(ownerUid)
            // Cleanup runs before the reads, so attempts it deletes are not returned.
            runIncompleteCleanup(uid, nowMillis)
            // Public, private and attempt reads run concurrently; the public read is required.
            supervisorScope {
                // The helper receives the supervisor scope and this backend, and getOrThrow turns
                // its failure into an exception caught by runCatching.
                loadMyAdsAndUploadAttemptSnapshot(this, this@VehicleFirestoreBackend, uid).getOrThrow()
            }
        }.onFailure {
            if (it is CancellationException) throw it
            logFirestoreError("loadMyAdsAndUploadAttempt", "vehicles_public", it)
        }
    }

    override suspend fun runIncompleteCleanup(ownerUid: String, nowMillis: Long): Int = withContext(Dispatchers.IO) {
        // Returns the number of attempt documents deleted, and 0 when signed out or when the owner
        // is blank.
        if (auth.currentUser == null || ownerUid.isBlank()) return@withContext 0
        try {
            val safeOwner = requireSignedInUid(ownerUid)
            // Every attempt of the owner is fetched and judged one by one against the cleanup
            // policy.
            val attempts = firestore.collection(UPLOAD_ATTEMPTS_COLLECTION)
                .whereEqualTo("ownerUid", safeOwner)
                .get().await()
            var deleted = 0

            for (doc in attempts.documents) {
                // Attempts without an ownerUid do not decode and are skipped.
                val attempt = decodeUploadAttempt(doc) ?: continue
                val decision = VehicleUploadCleanupPolicy.evaluateCleanupCandidate(attempt, nowMillis)
                if (decision == VehicleCleanupDecision.DELETE_ABANDONED_INCOMPLETE) {
                    // The media cleanup result is ignored; the attempt record is removed either way.
                    r2MediaService.cleanupSubmissionMedia(attempt.submissionId, attempt.adId)
                    // The document is deleted by the attempt's submission id, which
                    // decodeUploadAttempt takes from the document id when the field is absent.
                    firestore.collection(UPLOAD_ATTEMPTS_COLLECTION).document(attempt.submissionId).delete().await()
                    deleted++
                }
            }
            deleted
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any failure returns 0, even when some attempts were already deleted in this call.
            Log.w(TAG, "runIncompleteCleanup failed: ${e.message}")
            0
        }
    }

    override suspend fun markAdAsSold(ownerUid: String, adId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            requireSignedInUid(ownerUid)
            // update requires an existing document, so an unknown ad id fails and comes back as a
            // failure Result. Only status and updatedAt change.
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
            // Works like markAdAsSold but sets HIDDEN. The listing then no longer matches the
            // ACTIVE query, so it leaves home rows and search.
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
            // Free tiers cannot be requested through this flow.
            if (!targetTier.isPaid) {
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
            // Unlike the sign-in check, this compares the stored owner of the listing with the
            // caller.
            if (listing.ownerUid != uid) {
                return@withContext Result.failure(SecurityException("Only the owner can upgrade this listing."))
            }

            // Each call gets a new request id, so repeating a request creates another payment
            // document rather than overwriting one.
            val requestId = "vpay_${UUID.randomUUID().toString().replace("-", "").take(14)}"
            
            // Upload receipt to Cloudflare R2 unless it is already a remote URL
            val resolvedReceiptPath = if (cleanedReceiptUri.startsWith("https://")) {
                cleanedReceiptUri
            } else {
                val upload = r2MediaService.uploadReceiptImage(
                    paymentRequestId = requestId,
                    adId = adId,
                    receiptLocalUri = cleanedReceiptUri
                ).getOrThrow()
                upload.receiptUrl
            }

            // The block count is clamped to 1..6. Example: 0 becomes 1, and 9 becomes 6.
            val safeBlocks = blocksOrMonths.coerceIn(1, 6)
            // The amount is the clamped blocks times the tier price. Example: 3 blocks at a price
            // of 10000 gives 30000.
            val totalAmount = safeBlocks * targetTier.priceMmk
            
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
            // The listing only gets the new payment request id here; its tier and status are not
            // changed. If the listing was deleted after the read above, this update fails the
            // whole batch.
            batch.update(listingDoc, mapOf(
                "paymentRequestId" to requestId,
                "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
            ))

            // Notification
            val notifId = "vnot_$requestId"
            // The notification id is derived from the request id, as in submitListing, and the
            // English body includes the amount formatted in MMK.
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

            // The request, the listing link and the notification are committed together, and the
            // alert follows only after this succeeds.
            batch.commit().await()

            dispatchTelegramPaymentAlertNonBlocking(requestId)

            // The returned record uses nowMillis as its submission time, while the stored document
            // holds a server timestamp.
            VehiclePaymentRequestRecord(
                paymentRequestId = requestId,
                submissionId = listing.submissionId,
                adId = adId,
                adTitle = listing.title,
                ownerUid = uid,
                planTier = targetTier,
                amountMmk = totalAmount,
                channelName = walletName,
                last4Digits = last4Digits.trim(),
                submittedAtMillis = nowMillis,
                status = VehiclePaymentStatus.PENDING,
                receiptPreviewUri = resolvedReceiptPath
            )
        }.onFailure {
            // Cancellation is rethrown; other exceptions from reads, uploads or the commit are
            // logged and stay as the failure Result.
            if (it is CancellationException) throw it
            logFirestoreError("requestPlanUpgradeOrRenewal", COL_VEHICLE_PAYMENT_REQUESTS, it)
        }
    }

    override suspend fun loadNotifications(ownerUid: String): Result<List<VehicleNotificationItem>> = withContext(Dispatchers.IO) {
        try {
            // Signed out or a blank owner returns an empty list as a success.
            if (auth.currentUser == null || ownerUid.isBlank()) {
                return@withContext Result.success(emptyList())
            }
            val uid = requireSignedInUid(ownerUid)
            // The 100-document limit applies before the client-side sort, so with more than 100
            // notifications the list is whichever 100 the query returns, ordered newest first.
            val snapshot = firestore.collection("vehicle_notifications")
                .whereEqualTo("ownerUid", uid)
                .limit(100)
                .get()
                .await()
            // Documents without a type field are dropped by decodeNotification.
            val items = snapshot.documents.mapNotNull { decodeNotification(it) }
                .sortedWith(vehicleNotificationsNewestFirst)
            Result.success(items)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("loadNotifications", "vehicle_notifications", t)
            Result.failure(t)
        }
    }

    override suspend fun markNotificationRead(ownerUid: String, notificationId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            requireSignedInUid(ownerUid)
            // update fails for an unknown notification id, which comes back as a failure Result.
            firestore.collection("vehicle_notifications").document(notificationId)
                .update(
                    mapOf(
                        "isRead" to true,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
                .await()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("markNotificationRead", "vehicle_notifications/$notificationId", t)
            Result.failure(t)
        }
    }

    override suspend fun markAllNotificationsRead(ownerUid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val uid = requireSignedInUid(ownerUid)
            // At most 200 notifications are examined, which keeps the batch below Firestore's
            // limit of 500 writes per batch.
            val snapshot = firestore.collection("vehicle_notifications")
                .whereEqualTo("ownerUid", uid)
                .limit(200)
                .get()
                .await()
            // Only documents storing isRead as false are updated. A missing field reads as null
            // and is left as it is.
            val unread = snapshot.documents.filter { it.getBoolean("isRead") == false }
            // The commit is skipped when there is nothing to update, and the result is still
            // success.
            if (unread.isNotEmpty()) {
                val batch = firestore.batch()
                unread.forEach { doc ->
                    batch.update(
                        doc.reference,
                        mapOf(
                            "isRead" to true,
                            "updatedAt" to FieldValue.serverTimestamp()
                        )
                    )
                }
                batch.commit().await()
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("markAllNotificationsRead", "vehicle_notifications", t)
            Result.failure(t)
        }
    }

    // ---------------------------------------------------------------------------
    // Payment history
    // ---------------------------------------------------------------------------

    override suspend fun loadPaymentHistory(ownerUid: String): Result<List<VehiclePaymentRequestRecord>> =
        withContext(Dispatchers.IO) {
            try {
                // Signed out or a blank owner returns an empty history as a success.
                if (auth.currentUser == null || ownerUid.isBlank()) {
                    return@withContext Result.success(emptyList())
                }
                val uid = requireSignedInUid(ownerUid)
                // As with notifications, the limit of 100 applies before the newest-first sort on
                // the client.
                val snapshot = firestore.collection("vehicle_payment_requests")
                    .whereEqualTo("ownerUid", uid)
                    .limit(100L)
                    .get()
                    .await()
                // Records whose plan tier is not recognised are dropped by decodePaymentRecord.
                val records = snapshot.documents
                    .mapNotNull { decodePaymentRecord(it) }
                    .sortedWith(vehiclePaymentRequestsNewestFirst)
                Result.success(records)
            } catch (e: CancellationException) {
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
            // getIdToken(false) returns the cached token unless it has expired. No user or no
            // token gives an empty string.
            val idToken = auth.currentUser
                ?.getIdToken(false)
                ?.await()
                ?.token
                .orEmpty()
            // Without a token the alert is skipped silently; the payment request already written
            // stays valid.
            if (idToken.isBlank()) return
            telegramAlertService.notifyPaymentCreated(idToken, paymentRequestId)
        } catch (e: CancellationException) {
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
                // Photo dimensions are stored only when known, so decodePublicListing sees the key
                // as absent rather than null.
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
        // Optional fields are added only when non-null, so their absence decodes back to null. No
        // sellerPhone or paidExpiresAt is written here, and createdAt and tierActivatedAt above
        // use server timestamps in place of the listing's millisecond values.
        listing.issuingRegion?.let { put("issuingRegionId", it.id) }
        listing.engineModel?.let { put("engineModel", it) }
        listing.horsepowerHp?.let { put("horsepowerHp", it) }
        listing.gearbox?.let { put("gearbox", it.wireValue) }
        listing.axleOrWheelConfig?.let { put("axleOrWheelConfig", it) }
        listing.engineConditionNote?.let { put("engineConditionNote", it) }
        listing.mileageBandNote?.let { put("mileageBandNote", it) }
        listing.trailerType?.let { put("trailerType", it.wireValue) }
        // Trailer axles are stored as their numeric count and matched back by count in
        // decodePublicListing.
        listing.trailerAxles?.let { put("trailerAxles", it.count) }
        listing.emptyWeightValue?.let { put("emptyWeightValue", it) }
        // The free expiry is converted from milliseconds to a Firestore Timestamp, which the
        // decoder reads back with getTimestamp.
        listing.freePeriodExpiresAtMillis?.let { put("freePeriodExpiresAt", Timestamp(Date(it))) }
        listing.paymentRequestId?.let { put("paymentRequestId", it) }
    }

    internal fun decodePublicListing(doc: DocumentSnapshot): VehicleListing? {
        // Returns null for a document that does not exist, an unknown category or a blank or
        // missing title, and callers drop such documents.
        if (!doc.exists()) return null

        val categoryWire = doc.getString("category")
        val category = VehicleCategory.fromWireValue(categoryWire) ?: return null

        val planTierWire = doc.getString("planTier")
        // A missing or unknown tier becomes FREE.
        val planTier = VehiclePlanTier.fromWireValue(planTierWire) ?: VehiclePlanTier.FREE

        // The status is trimmed and lowercased before matching, so stored values with stray spaces
        // or capitals still match lowercase wire values; anything unrecognised becomes ACTIVE.
        val statusWire = doc.getString("status")?.trim()?.lowercase()
        val status = VehicleListingStatus.entries.find { it.wireValue == statusWire } ?: VehicleListingStatus.ACTIVE

        val title = doc.getString("title")?.takeIf { it.isNotBlank() } ?: return null
        val sellingRegionWire = doc.getString("sellingRegionId")
        // A missing or unknown selling region becomes YANGON, while the issuing region below stays
        // null.
        val sellingRegion = MyanmarStateRegion.fromId(sellingRegionWire) ?: MyanmarStateRegion.YANGON
        val issuingRegionWire = doc.getString("issuingRegionId")
        val issuingRegion = MyanmarStateRegion.fromId(issuingRegionWire)
        val conditionWire = doc.getString("condition")
        // Anything other than the NEW wire value, including a missing field, decodes as USED.
        val condition = if (conditionWire == VehicleCondition.NEW.wireValue) VehicleCondition.NEW else VehicleCondition.USED

        // Non-map entries and entries without an https fullUrl are dropped. The thumbnail falls
        // back to the full URL. A missing id becomes "photo_" plus the entry's position in the raw
        // list, counting dropped entries; the third raw entry becomes "photo_2".
        val rawPhotos = doc.get("photos") as? List<*> ?: emptyList<Any>()
        val mappedPhotos = rawPhotos.mapIndexedNotNull { index, rawItem ->
            val item = rawItem as? Map<*, *> ?: return@mapIndexedNotNull null
            val fullUrl = (item["fullUrl"] as? String)?.takeIf { it.startsWith("https://") } ?: return@mapIndexedNotNull null
            val thumbUrl = (item["thumbnailUrl"] as? String)?.takeIf { it.startsWith("https://") } ?: fullUrl
            val photoId = (item["id"] as? String)?.takeIf { it.isNotBlank() } ?: "photo_$index"

            VehiclePhotoAsset(
                id = photoId,
                thumbnailUrl = thumbUrl,
                fullUrl = fullUrl,
                isUploaded = true,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                intrinsicWidthPx = (item["intrinsicWidthPx"] as? Number)?.toInt(),
                intrinsicHeightPx = (item["intrinsicHeightPx"] as? Number)?.toInt()
            )
        }

        // A missing createdAt, for example a server timestamp still pending on a document just
        // written locally, becomes the current time, and the activation time falls back to
        // createdAt.
        val createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis()
        val activatedAtMillis = doc.getTimestamp("tierActivatedAt")?.toDate()?.time ?: createdAtMillis

        // Any remaining field that is absent gets an empty string, zero, null or a fixed default,
        // so one incomplete document does not fail the whole list.
        return VehicleListing(
            adId = doc.getString("adId") ?: doc.id,
            submissionId = doc.getString("submissionId") ?: "",
            ownerUid = doc.getString("ownerUid") ?: "",
            sellerAccountName = doc.getString("sellerAccountName") ?: "Origin Seller",
            sellerPhone = doc.getString("sellerPhone") ?: "",
            category = category,
            planTier = planTier,
            status = status,
            title = title,
            makeOrBrand = doc.getString("makeOrBrand") ?: "",
            modelYear = doc.getLong("modelYear")?.toInt() ?: VehicleMarketplaceRules.currentYear(),
            priceLakh = doc.getLong("priceLakh") ?: 0L,
            sellingRegion = sellingRegion,
            issuingRegion = issuingRegion,
            isUnregisteredNewTrailer = doc.getBoolean("isUnregisteredNewTrailer") ?: false,
            condition = condition,
            engineModel = doc.getString("engineModel"),
            horsepowerHp = doc.getLong("horsepowerHp")?.toInt(),
            gearbox = VehicleGearbox.fromWireValue(doc.getString("gearbox")),
            axleOrWheelConfig = doc.getString("axleOrWheelConfig"),
            engineConditionNote = doc.getString("engineConditionNote"),
            mileageBandNote = doc.getString("mileageBandNote"),
            trailerType = TrailerType.entries.find { it.wireValue == doc.getString("trailerType") },
            trailerAxles = TrailerAxleCount.entries.find { it.count == (doc.getLong("trailerAxles")?.toInt()) },
            emptyWeightValue = doc.getString("emptyWeightValue"),
            emptyWeightUnit = EmptyWeightUnit.entries.find { it.wireValue == doc.getString("emptyWeightUnit") } ?: EmptyWeightUnit.TON,
            description = doc.getString("description") ?: "",
            photos = mappedPhotos,
            coverPhotoId = doc.getString("coverPhotoId"),
            createdAtMillis = createdAtMillis,
            tierActivatedAtMillis = activatedAtMillis,
            paidBlockCount = doc.getLong("paidBlockCount")?.toInt() ?: 0,
            paidExpiresAtMillis = doc.getTimestamp("paidExpiresAt")?.toDate()?.time,
            freePeriodExpiresAtMillis = doc.getTimestamp("freePeriodExpiresAt")?.toDate()?.time,
            paymentRequestId = doc.getString("paymentRequestId")
        )
    }

    private fun decodePaymentRecord(doc: DocumentSnapshot): VehiclePaymentRequestRecord? {
        if (!doc.exists()) return null

        val tierWire = doc.getString("planTier")
        // A payment record with an unknown tier is dropped, since its amount fallback depends on
        // the tier.
        val planTier = VehiclePlanTier.fromWireValue(tierWire) ?: return null

        val statusWire = doc.getString("status")?.trim()?.lowercase()
        // The status is normalised like listing status; unknown values become PENDING.
        val status = VehiclePaymentStatus.entries.find { it.wireValue == statusWire } ?: VehiclePaymentStatus.PENDING

        // The amount falls back to the tier price when absent, and the receipt URL becomes the
        // preview URI.
        return VehiclePaymentRequestRecord(
            paymentRequestId = doc.getString("paymentRequestId") ?: doc.id,
            submissionId = doc.getString("submissionId") ?: "",
            adId = doc.getString("adId") ?: "",
            adTitle = doc.getString("adTitle") ?: "Vehicle Listing",
            ownerUid = doc.getString("ownerUid") ?: "",
            planTier = planTier,
            amountMmk = doc.getLong("amountMmk") ?: planTier.priceMmk,
            channelName = doc.getString("channelName") ?: "",
            last4Digits = doc.getString("last4Digits") ?: "",
            submittedAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
            status = status,
            rejectionReason = doc.getString("rejectionReason"),
            receiptPreviewUri = doc.getString("receiptUrl")
        )
    }

    private fun decodeNotification(doc: DocumentSnapshot): VehicleNotificationItem? {
        if (!doc.exists()) return null

        // A notification without a type is dropped. Types match by enum name, unlike other fields
        // that match by wire value, which suits the literal "PAYMENT_PENDING" the writers store;
        // unknown names become PAYMENT_PENDING.
        val typeWire = doc.getString("type") ?: return null
        val type = VehicleNotificationType.entries.find { it.name == typeWire } ?: VehicleNotificationType.PAYMENT_PENDING

        // A missing createdAt becomes the current time, and a missing isRead counts as unread.
        return VehicleNotificationItem(
            id = doc.getString("id") ?: doc.id,
            ownerUid = doc.getString("ownerUid") ?: "",
            type = type,
            titleEn = doc.getString("titleEn") ?: "",
            titleMy = doc.getString("titleMy") ?: "",
            bodyEn = doc.getString("bodyEn") ?: "",
            bodyMy = doc.getString("bodyMy") ?: "",
            timestampMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
            relatedAdId = doc.getString("relatedAdId"),
            relatedSubmissionId = doc.getString("relatedSubmissionId"),
            isRead = doc.getBoolean("isRead") ?: false
        )
    }

    internal fun decodeUploadAttempt(doc: DocumentSnapshot): VehicleUploadAttempt? {
        if (!doc.exists()) return null

        // ownerUid is the only required field. The status is always UPLOAD_INCOMPLETE whatever the
        // document holds, missing times become the current time, and an absent or unparsable
        // snapshot gives a null formSnapshot.
        return VehicleUploadAttempt(
            submissionId = doc.getString("submissionId") ?: doc.id,
            adId = doc.getString("adId") ?: "",
            paymentRequestId = doc.getString("paymentRequestId"),
            ownerUid = doc.getString("ownerUid") ?: return null,
            title = doc.getString("title") ?: "Draft Listing",
            category = VehicleCategory.fromWireValue(doc.getString("category")) ?: VehicleCategory.HEAVY_TRUCK,
            planTier = VehiclePlanTier.fromWireValue(doc.getString("planTier")) ?: VehiclePlanTier.FREE,
            createdAtMillis = doc.getLong("createdAtMillis") ?: System.currentTimeMillis(),
            lastProgressAtMillis = doc.getLong("lastProgressAtMillis") ?: System.currentTimeMillis(),
            totalPhotos = doc.getLong("totalPhotos")?.toInt() ?: 0,
            uploadedPhotoCount = doc.getLong("uploadedPhotoCount")?.toInt() ?: 0,
            receiptRequired = doc.getBoolean("receiptRequired") ?: false,
            receiptUploaded = doc.getBoolean("receiptUploaded") ?: false,
            status = VehicleListingStatus.UPLOAD_INCOMPLETE,
            formSnapshot = doc.getString("formSnapshotJson")?.let { deserializeFormSnapshot(it) }
        )
    }

    /**
     * Writes a flat JSON object in which null values become "" or 0, and deserializeFormSnapshot
     * turns blanks back into null. The selected wallet is not written.
     */
    private fun serializeFormSnapshot(form: VehiclePostFormState): String {
        val obj = JSONObject()
        obj.put("category", form.category.wireValue)
        obj.put("title", form.title)
        obj.put("makeOrBrand", form.makeOrBrand)
        obj.put("modelYearInput", form.modelYearInput)
        obj.put("priceLakhInput", form.priceLakhInput)
        obj.put("condition", form.condition.wireValue)
        obj.put("sellingRegion", form.sellingRegion?.id ?: "")
        obj.put("issuingRegion", form.issuingRegion?.id ?: "")
        obj.put("isUnregisteredNewTrailer", form.isUnregisteredNewTrailer)
        obj.put("engineModel", form.engineModel)
        obj.put("horsepowerInput", form.horsepowerInput)
        obj.put("gearbox", form.gearbox.wireValue)
        obj.put("axleOrWheelConfig", form.axleOrWheelConfig)
        obj.put("engineConditionNote", form.engineConditionNote)
        obj.put("mileageBandNote", form.mileageBandNote)
        obj.put("trailerType", form.trailerType?.wireValue ?: "")
        // A null axle choice is written as 0, which the reader maps back to null unless some
        // TrailerAxleCount has count 0.
        obj.put("trailerAxles", form.trailerAxles?.count ?: 0)
        obj.put("emptyWeightInput", form.emptyWeightInput)
        obj.put("emptyWeightUnit", form.emptyWeightUnit.wireValue)
        obj.put("description", form.description)
        obj.put("contactPhoneInput", form.contactPhoneInput)
        obj.put("coverPhotoId", form.coverPhotoId ?: "")
        obj.put("selectedPlan", form.selectedPlan.wireValue)
        obj.put("transactionLast4", form.transactionLast4)
        obj.put("receiptPhotoUri", form.receiptPhotoUri ?: "")
        obj.put("receiptFileName", form.receiptFileName ?: "")
        obj.put("activeSubmissionId", form.activeSubmissionId ?: "")
        obj.put("activeAdId", form.activeAdId ?: "")
        obj.put("activePaymentRequestId", form.activePaymentRequestId ?: "")

        // Each photo keeps its local URI and upload status, so a restored draft knows which photos
        // still need uploading.
        val photosArr = JSONArray()
        form.photos.forEach { photo ->
            val pObj = JSONObject()
            pObj.put("id", photo.id)
            pObj.put("fullUrl", photo.fullUrl ?: "")
            pObj.put("thumbnailUrl", photo.thumbnailUrl ?: "")
            pObj.put("uriString", photo.uriString ?: "")
            pObj.put("isUploaded", photo.isUploaded)
            pObj.put("uploadStatus", photo.uploadStatus.name)
            // Dimensions use the short keys "w" and "h" and are written only when known; the
            // reader checks has() so it can tell absent from 0.
            photo.intrinsicWidthPx?.let { pObj.put("w", it.toInt()) }
            photo.intrinsicHeightPx?.let { pObj.put("h", it.toInt()) }
            photosArr.put(pObj)
        }
        obj.put("photos", photosArr)

        return obj.toString()
    }

    /**
     * Any parse error makes the whole snapshot null instead of failing decodeUploadAttempt.
     */
    private fun deserializeFormSnapshot(raw: String): VehiclePostFormState? = runCatching {
        val obj = JSONObject(raw)
        // Unknown category, gearbox and plan fall back to HEAVY_TRUCK, MANUAL and FREE. A
        // condition other than the NEW wire value becomes USED.
        val category = VehicleCategory.fromWireValue(obj.optString("category")) ?: VehicleCategory.HEAVY_TRUCK
        val condition = if (obj.optString("condition") == VehicleCondition.NEW.wireValue) {
            VehicleCondition.NEW
        } else {
            VehicleCondition.USED
        }
        val gearbox = VehicleGearbox.fromWireValue(obj.optString("gearbox")) ?: VehicleGearbox.MANUAL
        val trailerType = obj.optString("trailerType")
        val trailerAxles = obj.optInt("trailerAxles", 0)
        val emptyWeightUnitWire = obj.optString("emptyWeightUnit")
        val plan = VehiclePlanTier.fromWireValue(obj.optString("selectedPlan")) ?: VehiclePlanTier.FREE

        val photosArr = obj.optJSONArray("photos")
        val photos = mutableListOf<VehiclePhotoAsset>()
        if (photosArr != null) {
            for (i in 0 until photosArr.length()) {
                // Array entries that are not objects are skipped.
                val pObj = photosArr.optJSONObject(i) ?: continue
                val statusName = pObj.optString("uploadStatus")
                // An unknown upload status becomes LOCAL_READY, which submitListing treats as
                // needing an upload.
                val status = VehiclePhotoUploadStatus.entries.firstOrNull { it.name == statusName } ?: VehiclePhotoUploadStatus.LOCAL_READY
                photos.add(
                    VehiclePhotoAsset(
                        id = pObj.optString("id"),
                        uriString = pObj.optString("uriString").takeIf { it.isNotBlank() },
                        thumbnailUrl = pObj.optString("thumbnailUrl").takeIf { it.isNotBlank() },
                        fullUrl = pObj.optString("fullUrl").takeIf { it.isNotBlank() },
                        isUploaded = pObj.optBoolean("isUploaded", false),
                        uploadStatus = status,
                        intrinsicWidthPx = if (pObj.has("w")) pObj.optInt("w") else null,
                        intrinsicHeightPx = if (pObj.has("h")) pObj.optInt("h") else null
                    )
                )
            }
        }

        // selectedWallet is not in the snapshot. It is reset to the first default wallet,
        // or null if that list is empty.
        VehiclePostFormState(
            category = category,
            title = obj.optString("title"),
            makeOrBrand = obj.optString("makeOrBrand"),
            modelYearInput = obj.optString("modelYearInput"),
            priceLakhInput = obj.optString("priceLakhInput"),
            condition = condition,
            sellingRegion = MyanmarStateRegion.fromId(obj.optString("sellingRegion")),
            issuingRegion = MyanmarStateRegion.fromId(obj.optString("issuingRegion")),
            isUnregisteredNewTrailer = obj.optBoolean("isUnregisteredNewTrailer", false),
            engineModel = obj.optString("engineModel"),
            horsepowerInput = obj.optString("horsepowerInput"),
            gearbox = gearbox,
            axleOrWheelConfig = obj.optString("axleOrWheelConfig"),
            engineConditionNote = obj.optString("engineConditionNote"),
            mileageBandNote = obj.optString("mileageBandNote"),
            trailerType = TrailerType.entries.firstOrNull { it.wireValue == trailerType },
            trailerAxles = TrailerAxleCount.entries.firstOrNull { it.count == trailerAxles },
            emptyWeightInput = obj.optString("emptyWeightInput"),
            emptyWeightUnit = EmptyWeightUnit.entries.firstOrNull { it.wireValue == emptyWeightUnitWire } ?: EmptyWeightUnit.TON,
            description = obj.optString("description"),
            contactPhoneInput = obj.optString("contactPhoneInput"),
            photos = photos.toList(),
            coverPhotoId = obj.optString("coverPhotoId").takeIf { it.isNotBlank() },
            selectedPlan = plan,
            selectedWallet = AuthAndLicensingRepository.DEFAULT_WALLETS.firstOrNull(),
            transactionLast4 = obj.optString("transactionLast4"),
            receiptPhotoUri = obj.optString("receiptPhotoUri").takeIf { it.isNotBlank() },
            receiptFileName = obj.optString("receiptFileName").takeIf { it.isNotBlank() },
            activeSubmissionId = obj.optString("activeSubmissionId").takeIf { it.isNotBlank() },
            activeAdId = obj.optString("activeAdId").takeIf { it.isNotBlank() },
            activePaymentRequestId = obj.optString("activePaymentRequestId").takeIf { it.isNotBlank() }
        )
    }.getOrNull()

    /**
     * Logs one JSON line at error level with the operation, the collection or document path, the
     * current uid (or the text "null"), and the error message, or the exception class name when
     * there is no message.
     */
    internal fun logFirestoreError(operation: String, path: String, t: Throwable) {
        val logMsg = JSONObject()
        logMsg.put("operation", operation)
        logMsg.put("path", path)
        logMsg.put("uid", auth.currentUser?.uid ?: "null")
        logMsg.put("error", t.message ?: t.javaClass.simpleName)
        Log.e(LOG_TAG, "Firestore Error: $logMsg")
    }

    /**
     * Several constants hold the same collection names, and some methods use string literals
     * instead, so renaming a collection means updating every alias and literal. PUBLIC_FETCH_LIMIT
     * caps the active-listing query.
     */
    companion object {
        private const val TAG = "VehicleFirestoreBackend"
        private const val COL_PUBLIC = "vehicles_public"
        private const val COL_PRIVATE = "vehicles_private"

        private const val COL_PAYMENTS = "vehicle_payment_requests"
        private const val COL_ATTEMPTS = "vehicle_upload_attempts"
        private const val COL_NOTIFICATIONS = "vehicle_notifications"
        private const val PUBLIC_FETCH_LIMIT = 200L
        private const val VEHICLES_PUBLIC_PATH = "vehicles_public"
        private const val PUBLIC_COLLECTION = "vehicles_public"
        private const val PRIVATE_COLLECTION = "vehicles_private"
        private const val PAYMENT_COLLECTION = "vehicle_payment_requests"
        private const val NOTIFICATION_COLLECTION = "vehicle_notifications"
        private const val UPLOAD_ATTEMPTS_COLLECTION = "vehicle_upload_attempts"
        private const val COL_VEHICLES_PUBLIC = "vehicles_public"
        private const val COL_VEHICLE_PAYMENT_REQUESTS = "vehicle_payment_requests"
        private const val COL_VEHICLE_NOTIFICATIONS = "vehicle_notifications"
        private const val LOG_TAG = "VehicleFirestoreBackend"
    }
}
