/*
 * Keeps an in-memory copy of a vehicle marketplace and answers every VehicleMarketplaceBackend
 * call from it: listings, payment requests, notifications and unfinished upload attempts, seeded
 * at construction with sample listings, one payment record and two notifications. Read calls pass
 * the current lists to VehicleMarketplaceRules for ranking, paging and filtering. submitListing
 * and saveIncompleteAttempt build records from a VehiclePostFormState keyed by its submission id,
 * and runIncompleteCleanup moves stale attempts into a purged-id set that later saves and submits
 * check. After construction, each call that touches the collections does so inside
 * synchronized(lock), and any simulated delay is taken before the lock. Notification read marks
 * are the only state kept outside memory, in SharedPreferences per owner.
 */
package com.example.data

import android.content.Context

import com.example.R
import com.example.localization.AppLanguage
import com.example.model.EmptyWeightUnit
import com.example.model.FreightMarketplaceRules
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
import com.example.model.VehicleWheelAxleCatalog

import kotlinx.coroutines.delay

/**
 * context is used only to open the read-mark preferences, and simulatedDelayMs is the pause some
 * calls take before touching data; the default of zero skips the pause entirely.
 */
class VehiclePreviewBackend(
    private val context: Context,
    private val simulatedDelayMs: Long = 0L
) : VehicleMarketplaceBackend {

    /**
     * Fixed to true for this implementation, so callers can tell they are served sample data.
     */
    override val isPreviewMode: Boolean = true

    /**
     * Single monitor for all six collections. No call inside any synchronized block suspends, so
     * each block runs start to finish on the thread that took the monitor.
     */
    private val lock = Any()
    /**
     * Captured once at construction. Seed timestamps are offsets from this value, so sample ages
     * are measured from when the backend was created, while the read calls compare against a fresh
     * System.currentTimeMillis().
     */
    private val baseNow = System.currentTimeMillis()

    /**
     * Submissions are inserted at index 0, so new listings sit ahead of the seeded ones. The feed
     * and search order still come from VehicleMarketplaceRules, not from this list's order.
     */
    private val listings = mutableListOf<VehicleListing>()
    /**
     * New payment requests are inserted at the front, and loadPaymentHistory re-sorts by
     * submittedAtMillis anyway.
     */
    private val paymentRequests = mutableListOf<VehiclePaymentRequestRecord>()
    /**
     * Incomplete-upload notifications use the id "vnot_inc_<submissionId>" and payment
     * notifications "vnot_<paymentRequestId>". submitListing, saveIncompleteAttempt and
     * runIncompleteCleanup depend on these ids to find and replace entries.
     */
    private val notifications = mutableListOf<VehicleNotificationItem>()
    /**
     * Holds at most one attempt per submission id. An entry leaves the map when that submission is
     * submitted or when cleanup deletes it.
     */
    private val uploadAttempts = mutableMapOf<String, VehicleUploadAttempt>() // key = submissionId
    /**
     * Nothing in this class removes ids from this set. Once a submission id is purged, both
     * submitListing and saveIncompleteAttempt refuse it for the life of this backend.
     */
    private val purgedSubmissionIds = mutableSetOf<String>()
    /**
     * Records the outcome of each successful submit. It is checked before anything else in
     * submitListing, so resending the same submission id returns the stored result instead of
     * creating a second listing.
     */
    private val submissionMap = mutableMapOf<String, VehicleSubmitOutcome>() // submissionId -> outcome

    /**
     * Opened lazily through the application context, so nothing touches disk until the first
     * notification read-mark call.
     */
    private val prefs by lazy {
        context.applicationContext.getSharedPreferences("vehicle_marketplace_preview_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Seeding runs before any interface call can reach the collections, so the lock is not taken
     * here.
     */
    init {
        seedOwnerReviewPreviewData()
    }

    /**
     * The clock is read inside the lock, so the rows are built from one consistent snapshot of the
     * listings at one instant.
     */
    override suspend fun loadHomePremiumRows(): Result<Map<VehiclePlanTier, List<VehicleListing>>> {
        if (simulatedDelayMs > 0) delay(simulatedDelayMs)
        synchronized(lock) {
            val now = System.currentTimeMillis()
            return Result.success(VehicleMarketplaceRules.buildHomePremiumRows(listings, now))
        }
    }

    /**
     * pinnedLeadAdId goes to the feed builder unchanged, and paging is done here by slicing the
     * full feed.
     */
    override suspend fun loadBuyTruckPage(
        offset: Int,
        limit: Int,
        pinnedLeadAdId: String?,
        simulateFailure: Boolean
    ): Result<VehicleBuyPage> {
        if (simulatedDelayMs > 0) delay(simulatedDelayMs)
        // The simulated failure returns before the lock is taken, so it changes no state and
        // leaves the caller's offset valid for a retry.
        if (simulateFailure) return Result.failure(IllegalStateException("Preview network interruption simulated"))
        synchronized(lock) {
            val now = System.currentTimeMillis()
            val feed = VehicleMarketplaceRules.buildBuyTruckFeed(listings, pinnedLeadAdId, now)
            // Clamps the offset into 0..feed.size. For example, with a 12-item feed, an offset of
            // -5 becomes 0 and an offset of 50 becomes 12, which yields an empty page with hasMore
            // false instead of an exception.
            val safeOffset = offset.coerceAtLeast(0).coerceAtMost(feed.size)
            // A limit of zero or below is raised to 1, so each call that has items left returns at
            // least one.
            val safeLimit = limit.coerceAtLeast(1)
            val pageItems = feed.drop(safeOffset).take(safeLimit)
            // nextOffset moves by the items actually returned. Example: 12 items, offset 10, limit
            // 5 gives 2 items, nextOffset 12 and hasMore false. With offset 0 and limit 5 it gives
            // 5 items, nextOffset 5 and hasMore true.
            val nextOffset = safeOffset + pageItems.size
            return Result.success(
                VehicleBuyPage(
                    items = pageItems,
                    hasMore = nextOffset < feed.size,
                    nextOffset = nextOffset
                )
            )
        }
    }

    /**
     * Filtering and sorting happen entirely in VehicleMarketplaceRules.applySearchFilter. This
     * call only supplies the listings and the current time.
     */
    override suspend fun searchVehicles(filter: VehicleSearchFilter): Result<VehicleSearchResults> {
        if (simulatedDelayMs > 0) delay(simulatedDelayMs)
        synchronized(lock) {
            val now = System.currentTimeMillis()
            return Result.success(VehicleMarketplaceRules.applySearchFilter(listings, filter, now))
        }
    }

    /**
     * Takes no simulated delay and matches any status, including hidden, sold and pending
     * listings. A missing ad is a success holding null, not a failure.
     */
    override suspend fun loadListingDetail(adId: String): Result<VehicleListing?> {
        synchronized(lock) {
            return Result.success(listings.find { it.adId == adId })
        }
    }

    /**
     * Builds a listing from the form and, for paid plans, a pending payment request with its
     * notification. The result is stored under the submission id, so a repeat call with the same
     * id returns that result.
     */
    override suspend fun submitListing(
        ownerUid: String,
        sellerName: String,
        form: VehiclePostFormState,
        nowMillis: Long
    ): Result<VehicleSubmitOutcome> {
        if (simulatedDelayMs > 0) delay(simulatedDelayMs)
        synchronized(lock) {
            // A form with no activeSubmissionId receives a fresh id here. Such a call cannot match
            // an earlier submission, so only forms that carry their id back can be deduplicated.
            val submissionId = form.activeSubmissionId ?: VehicleMarketplaceRules.newSubmissionId()
            val existing = submissionMap[submissionId]
            // The duplicate check runs before the purge check. A submission that already completed
            // keeps returning its original outcome, flagged deduplicated, rather than an expiry
            // error.
            if (existing != null) {
                return Result.success(existing.copy(deduplicated = true))
            }
            // Runs after the duplicate check and before any data is built. A submission that
            // cleanup has purged fails with no change to any collection.
            if (!VehicleUploadCleanupPolicy.canAcceptUploadProgressOrCompletion(
                    submissionId = submissionId,
                    purgedSubmissionIds = purgedSubmissionIds
                )) {
                return Result.failure(
                    IllegalStateException("This incomplete upload expired after 30 minutes of inactivity. Please start a fresh post.")
                )
            }

            // Reusing the form's ad id together with the removeAll below makes a resubmission
            // replace the earlier listing with that ad id instead of adding a second one.
            val adId = form.activeAdId ?: VehicleMarketplaceRules.newAdId()
            // When validation returns null, the trimmed raw input is stored as the phone, so an
            // invalid number is still saved rather than rejected.
            val validatedPhone = FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(form.contactPhoneInput)
            val normalizedPhone = validatedPhone ?: form.contactPhoneInput.trim()

            // The when covers all four tiers. The listing below reads only freeExpiresAtMillis
            // from scheduleResult, and only when the plan is not paid.
            val isPaid = form.selectedPlan.isPaid
            val scheduleResult = when (form.selectedPlan) {
                VehiclePlanTier.FREE -> VehicleMarketplaceRules.PlanScheduleResult(
                    paidExpiresAtMillis = null,
                    freeExpiresAtMillis = VehicleMarketplaceRules.calculateFreeExpiry(nowMillis),
                    paidBlocksOrMonths = 0
                )
                VehiclePlanTier.BUMP -> VehicleMarketplaceRules.calculateBumpSchedule(nowMillis, 1)
                VehiclePlanTier.FEATURED, VehiclePlanTier.TOP_SPOT ->
                    VehicleMarketplaceRules.calculateMonthlyTierSchedule(nowMillis, 1)
            }

            // An existing payment request id on the form is reused, so a resubmitted paid form
            // keeps the same payment id and notification id.
            val paymentId = if (isPaid) {
                form.activePaymentRequestId ?: VehicleMarketplaceRules.newPaymentRequestId()
            } else null

            // Paid plans start as PENDING_APPROVAL and unpaid plans go straight to ACTIVE. Nothing
            // in this class moves a pending listing forward.
            val status = if (isPaid) VehicleListingStatus.PENDING_APPROVAL else VehicleListingStatus.ACTIVE

            // Fills gaps in the form with fallbacks: blank seller name gets a fixed label, an
            // unparseable year uses the current year of nowMillis, an unparseable price becomes 1
            // lakh, and a missing selling region becomes YANGON. Trailer-only categories drop
            // every engine field and keep the trailer fields, and other categories do the reverse.
            // An unregistered new trailer stores no issuing region.
            val listing = VehicleListing(
                adId = adId,
                submissionId = submissionId,
                ownerUid = ownerUid,
                sellerAccountName = sellerName.ifBlank { "Origin Seller" },
                sellerPhone = normalizedPhone,
                category = form.category,
                planTier = form.selectedPlan,
                status = status,
                title = form.title.trim(),
                makeOrBrand = form.makeOrBrand.trim(),
                modelYear = form.modelYearInput.trim().toIntOrNull() ?: VehicleMarketplaceRules.currentYear(nowMillis),
                priceLakh = form.priceLakhInput.trim().toLongOrNull() ?: 1L,
                sellingRegion = form.sellingRegion ?: MyanmarStateRegion.YANGON,
                issuingRegion = if (form.isUnregisteredNewTrailer) null else form.issuingRegion,
                isUnregisteredNewTrailer = form.isUnregisteredNewTrailer,
                condition = form.condition,
                engineModel = if (form.category.isTrailerOnly) null else form.engineModel.trim(),
                horsepowerHp = if (form.category.isTrailerOnly) null else form.horsepowerInput.trim().toIntOrNull(),
                gearbox = if (form.category.isTrailerOnly) null else form.gearbox,
                axleOrWheelConfig = if (form.category.isTrailerOnly) null else form.axleOrWheelConfig.trim(),
                engineConditionNote = if (form.category.isTrailerOnly) null else form.engineConditionNote.trim().ifBlank { null },
                mileageBandNote = if (form.category.isTrailerOnly) null else form.mileageBandNote.trim().ifBlank { null },
                trailerType = if (form.category.isTrailerOnly) form.trailerType else null,
                trailerAxles = if (form.category.isTrailerOnly) {
                    // If no axle count was picked, one is taken from the catalog entry whose label
                    // matches axleOrWheelConfig. When no entry matches, the value stays null.
                    form.trailerAxles ?: VehicleWheelAxleCatalog.fromLabel(form.axleOrWheelConfig)?.trailerAxleCount
                } else null,
                emptyWeightValue = form.emptyWeightInput.trim().ifBlank { null },
                emptyWeightUnit = form.emptyWeightUnit,
                description = form.description.trim(),
                photos = form.photos.map {
                    // A photo counts as uploaded when it has a non-blank fullUrl. Otherwise its
                    // existing uploadStatus is kept, so a photo without a URL is never marked
                    // UPLOADED here.
                    val uploaded = !it.fullUrl.isNullOrBlank()
                    it.copy(
                        isUploaded = uploaded,
                        uploadStatus = if (uploaded) VehiclePhotoUploadStatus.UPLOADED else it.uploadStatus
                    )
                },
                coverPhotoId = form.effectiveCoverPhotoId,
                createdAtMillis = nowMillis,
                tierActivatedAtMillis = nowMillis,
                paidBlockCount = if (isPaid) 1 else 0,
                paidExpiresAtMillis = null,
                freePeriodExpiresAtMillis = if (isPaid) null else scheduleResult.freeExpiresAtMillis,
                paymentRequestId = paymentId,
                isPreviewSample = true
            )

            // Store/update listing and remove any prior duplicate submission id copy.
            listings.removeAll { it.adId == adId || it.submissionId == submissionId }
            // The removeAll above drops every listing that shares either the ad id or the
            // submission id. The new listing then goes to the front, so the list holds one copy
            // per submission.
            listings.add(0, listing)
            // A finished submission removes its incomplete attempt and that attempt's reminder, so
            // loadMyAdsAndUploadAttempt no longer offers it for resuming and cleanup never visits
            // it.
            uploadAttempts.remove(submissionId)
            notifications.removeAll { it.id == "vnot_inc_${submissionId}" }

            // Stays null for unpaid plans, and the outcome then carries no payment request.
            var paymentRecord: VehiclePaymentRequestRecord? = null
            if (isPaid && paymentId != null) {
                // Uses the chosen wallet's enum name, or a fixed channel label when none was
                // chosen.
                val wallet = form.selectedWallet?.name ?: "KBZPay / KPay"
                paymentRecord = VehiclePaymentRequestRecord(
                    paymentRequestId = paymentId,
                    submissionId = submissionId,
                    adId = adId,
                    adTitle = listing.title,
                    ownerUid = ownerUid,
                    planTier = form.selectedPlan,
                    amountMmk = form.selectedPlan.priceMmk,
                    channelName = wallet,
                    last4Digits = form.transactionLast4,
                    submittedAtMillis = nowMillis,
                    status = VehiclePaymentStatus.PENDING,
                    receiptPreviewUri = form.receiptPhotoUri,
                    isPreviewSample = true
                )
                // Added at the front, so a resubmitted paid form adds another record under the
                // same payment id rather than replacing the earlier one.
                paymentRequests.add(0, paymentRecord)

                // The notification id comes from the payment id, so it pairs with the record just
                // created.
                notifications.add(
                    0,
                    VehicleNotificationItem(
                        id = "vnot_${paymentId}",
                        ownerUid = ownerUid,
                        type = VehicleNotificationType.PAYMENT_PENDING,
                        titleEn = "Preview Payment Submitted (${form.selectedPlan.badgeLabel})",
                        titleMy = "${form.selectedPlan.badgeLabel} ငွေလွှဲပြေစာ တင်ပြီး (Preview)",
                        bodyEn = "Your ${listing.title} transfer (${form.transactionLast4}) is awaiting Owner/Admin verification in Preview mode. Paid tier starts only after approval.",
                        bodyMy = "${listing.title} အတွက် ငွေလွှဲ (${form.transactionLast4}) ကို စစ်ဆေးနေပါသည်။ အတည်ပြုပြီးမှသာ အသက်ဝင်ပါမည်။",
                        timestampMillis = nowMillis,
                        relatedAdId = adId,
                        relatedSubmissionId = submissionId,
                        isRead = false,
                        isPreviewExample = true
                    )
                )
            }

            // The stored outcome has deduplicated set to false. Only the copy returned for a
            // repeat call sets it to true.
            val outcome = VehicleSubmitOutcome(
                listing = listing,
                paymentRequest = paymentRecord,
                deduplicated = false
            )
            // Stored only after every step above has succeeded. A call that fails validation or
            // the purge check leaves no entry to deduplicate against.
            submissionMap[submissionId] = outcome
            return Result.success(outcome)
        }
    }

    /**
     * Saves or refreshes the draft for a submission and posts a single resume reminder for it. The
     * attempt it stores is what runIncompleteCleanup later judges and what
     * loadMyAdsAndUploadAttempt returns. This call takes no simulated delay.
     */
    override suspend fun saveIncompleteAttempt(
        ownerUid: String,
        form: VehiclePostFormState,
        nowMillis: Long
    ): Result<VehicleUploadAttempt> {
        synchronized(lock) {
            // Ids generated here are written into formSnapshot below, so a form restored from the
            // snapshot resubmits under the same submission id and ad id.
            var submissionId = form.activeSubmissionId ?: VehicleMarketplaceRules.newSubmissionId()
            var adId = form.activeAdId ?: VehicleMarketplaceRules.newAdId()
            // A purged submission cannot be revived by saving it again. The caller has to start
            // over with a new id.
            if (!VehicleUploadCleanupPolicy.canAcceptUploadProgressOrCompletion(
                    submissionId = submissionId,
                    purgedSubmissionIds = purgedSubmissionIds
                )) {
                return Result.failure(
                    IllegalStateException("This incomplete upload expired after 30 minutes of inactivity. Please start a fresh post.")
                )
            }
            
            // Re-assign form values if generated new
            val persistedForm = form.copy(
                activeSubmissionId = submissionId,
                activeAdId = adId
            )
            
            // createdAtMillis is kept from an earlier save of the same submission, while
            // lastProgressAtMillis is refreshed on every save. Repeated saves therefore extend the
            // attempt's activity time but never its age.
            val attempt = VehicleUploadAttempt(
                submissionId = submissionId,
                adId = adId,
                paymentRequestId = form.activePaymentRequestId,
                ownerUid = ownerUid,
                title = form.title.ifBlank { "Untitled Truck Draft" },
                category = form.category,
                planTier = form.selectedPlan,
                createdAtMillis = uploadAttempts[submissionId]?.createdAtMillis ?: nowMillis,
                lastProgressAtMillis = nowMillis,
                totalPhotos = form.photos.size,
                uploadedPhotoCount = form.photos.count { it.isUploaded },
                receiptRequired = form.selectedPlan.isPaid,
                receiptUploaded = !form.receiptPhotoUri.isNullOrBlank(),
                activeTransferInProgress = false,
                status = VehicleListingStatus.UPLOAD_INCOMPLETE,
                formSnapshot = persistedForm
            )
            // Replaces any earlier attempt for the same submission, so each submission has only
            // its latest snapshot and photo counts.
            uploadAttempts[submissionId] = attempt

            // Replace or add notification
            notifications.removeAll { it.id == "vnot_inc_${submissionId}" }
            // The removeAll just before this replaces the earlier reminder, so each submission
            // keeps one incomplete notification at the front, timestamped with this save.
            notifications.add(
                0,
                VehicleNotificationItem(
                    id = "vnot_inc_${submissionId}",
                    ownerUid = ownerUid,
                    type = VehicleNotificationType.UPLOAD_INCOMPLETE,
                    titleEn = "Upload Incomplete — Resume Within 30 Minutes",
                    titleMy = "Upload မပြီးပြတ်သေးပါ — မိနစ် ၃၀ အတွင်း ဆက်တင်ပါ",
                    bodyEn = "${attempt.title} has unfinished media or evidence. Resume before 30 minutes of inactivity or temporary files will be cleaned up.",
                    bodyMy = "${attempt.title} ကြော်ငြာတင်ခြင်း မပြီးပြတ်သေးပါ။ မိနစ် ၃၀ ကျော်ပါက အလိုအလျောက် ရှင်းလင်းဖျက်သိမ်းပါမည်။",
                    timestampMillis = nowMillis,
                    relatedAdId = adId,
                    relatedSubmissionId = submissionId,
                    isRead = false,
                    isPreviewExample = true
                )
            )
            // The returned attempt carries the snapshot with the assigned ids, which the caller
            // needs for later saves and the final submit.
            return Result.success(attempt)
        }
    }

    /**
     * Cleanup runs first in its own lock hold, so attempts the policy judges abandoned are gone
     * before the snapshot is built. The snapshot is then taken in a second, separate lock hold.
     */
    override suspend fun loadMyAdsAndUploadAttempt(
        ownerUid: String,
        nowMillis: Long
    ): Result<VehicleOwnerAdsSnapshot> {
        // Run cleanup automatically on read!
        runIncompleteCleanup(ownerUid, nowMillis)
        synchronized(lock) {
            // Active ad listing list for owner (matches preview example or matching UID)
            val ownerAds = listings.filter { it.ownerUid == ownerUid || (ownerUid == PREVIEW_DEFAULT_OWNER && it.ownerUid == PREVIEW_DEFAULT_OWNER) }
            // mutableMapOf keeps insertion order, so this returns the owner's earliest-inserted
            // attempt that is still UPLOAD_INCOMPLETE. Re-saving a submission keeps its original
            // position in the map.
            val activeAttempt = uploadAttempts.values.find { it.ownerUid == ownerUid && it.status == VehicleListingStatus.UPLOAD_INCOMPLETE }
            return Result.success(
                VehicleOwnerAdsSnapshot(
                    myListings = ownerAds.sortedByDescending { it.createdAtMillis },
                    incompleteAttempt = activeAttempt
                )
            )
        }
    }

    /**
     * Only attempts belonging to ownerUid are judged. The return value counts the attempts
     * deleted, with zero meaning nothing was stale.
     */
    override suspend fun runIncompleteCleanup(ownerUid: String, nowMillis: Long): Int {
        synchronized(lock) {
            var cleanupCount = 0
            // An explicit iterator lets entries be removed during the loop through
            // iterator.remove() without a ConcurrentModificationException.
            val iterator = uploadAttempts.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val attempt = entry.value
                if (attempt.ownerUid != ownerUid) continue

                // Whether an attempt is stale is decided entirely by VehicleUploadCleanupPolicy
                // from the attempt and nowMillis. Any other decision leaves the attempt untouched.
                val decision = VehicleUploadCleanupPolicy.evaluateCleanupCandidate(attempt, nowMillis)
                if (decision == VehicleCleanupDecision.DELETE_ABANDONED_INCOMPLETE) {
                    // Delete immediately
                    purgedSubmissionIds.add(attempt.submissionId)
                    // Only listings still in UPLOAD_INCOMPLETE are removed. Listings created by
                    // submitListing are ACTIVE or PENDING_APPROVAL, so a submitted ad is not
                    // deleted by this step.
                    listings.removeAll { it.submissionId == attempt.submissionId && it.status == VehicleListingStatus.UPLOAD_INCOMPLETE }
                    // Only the upload reminder for this submission is removed. Payment
                    // notifications tied to the same submission stay.
                    notifications.removeAll { it.relatedSubmissionId == attempt.submissionId && it.type == VehicleNotificationType.UPLOAD_INCOMPLETE }
                    // Removes the attempt itself through the iterator, which keeps the loop over
                    // the map valid.
                    iterator.remove()
                    cleanupCount++
                }
            }
            return cleanupCount
        }
    }

    /**
     * Matches on both ad id and owner, so an owner cannot change another seller's ad. A missing
     * match still returns success with nothing changed.
     */
    override suspend fun markAdAsSold(ownerUid: String, adId: String): Result<Unit> {
        synchronized(lock) {
            val idx = listings.indexOfFirst { it.adId == adId && it.ownerUid == ownerUid }
            if (idx >= 0) {
                val match = listings[idx]
                // The listing is replaced by a copy in the same slot, so its position in the list
                // and every other field stay the same.
                listings[idx] = match.copy(status = VehicleListingStatus.SOLD)
            }
            return Result.success(Unit)
        }
    }

    /**
     * Works like markAdAsSold but sets HIDDEN. An ad that is not found, or belongs to another
     * owner, is silently left alone.
     */
    override suspend fun hideActiveAd(ownerUid: String, adId: String): Result<Unit> {
        synchronized(lock) {
            val idx = listings.indexOfFirst { it.adId == adId && it.ownerUid == ownerUid }
            if (idx >= 0) {
                val match = listings[idx]
                listings[idx] = match.copy(status = VehicleListingStatus.HIDDEN)
            }
            return Result.success(Unit)
        }
    }

    /**
     * Records a pending payment and a notification for an upgrade or renewal. The listing's tier,
     * status and expiry are not changed by this call.
     */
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
    ): Result<VehiclePaymentRequestRecord> {
        synchronized(lock) {
            // An ad that is missing or owned by someone else fails with IllegalArgumentException
            // before any record is created.
            val match = listings.find { it.adId == adId && it.ownerUid == ownerUid }
                ?: return Result.failure(IllegalArgumentException("Listing not found"))

            val paymentId = VehicleMarketplaceRules.newPaymentRequestId()
            // The amount is the tier price times the number of blocks or months, with zero or
            // negative counts raised to 1. For example, a tier priced at 50,000 with 3 months
            // gives 150,000, and with 0 months gives 50,000.
            val totalMmk = targetTier.priceMmk * blocksOrMonths.coerceAtLeast(1)

            val paymentRecord = VehiclePaymentRequestRecord(
                paymentRequestId = paymentId,
                submissionId = match.submissionId,
                adId = adId,
                adTitle = match.title,
                ownerUid = ownerUid,
                planTier = targetTier,
                amountMmk = totalMmk,
                channelName = walletName,
                last4Digits = last4Digits,
                submittedAtMillis = nowMillis,
                status = VehiclePaymentStatus.PENDING,
                receiptPreviewUri = receiptUri,
                isPreviewSample = true
            )
            // Each request gets a freshly generated payment id, so repeated requests add separate
            // records.
            paymentRequests.add(0, paymentRecord)

            // The bodies format the same total in English and Burmese through formatMmk, so both
            // languages state the same amount.
            notifications.add(
                0,
                VehicleNotificationItem(
                    id = "vnot_${paymentId}",
                    ownerUid = ownerUid,
                    type = VehicleNotificationType.PAYMENT_PENDING,
                    titleEn = "Upgrade / Renewal Submitted (${targetTier.badgeLabel})",
                    titleMy = "${targetTier.badgeLabel} အဆင့်မြှင့်ငွေလွှဲ တင်ပြီး (Preview)",
                    bodyEn = "${match.title}: ${VehicleMarketplaceRules.formatMmk(totalMmk, AppLanguage.ENGLISH)} awaits Admin approval.",
                    bodyMy = "${match.title} အတွက် ${VehicleMarketplaceRules.formatMmk(totalMmk, AppLanguage.BURMESE)} ကို စစ်ဆေးနေပါသည်။",
                    timestampMillis = nowMillis,
                    relatedAdId = adId,
                    relatedSubmissionId = match.submissionId,
                    isRead = false,
                    isPreviewExample = true
                )
            )
            return Result.success(paymentRecord)
        }
    }

    /**
     * Read state is overlaid from preferences when the list is built. Because every notification
     * this class creates has isPreviewExample set, each stored notification passes the filter
     * whatever the owner.
     */
    override suspend fun loadNotifications(ownerUid: String): Result<List<VehicleNotificationItem>> {
        synchronized(lock) {
            // Retrieve persistent read boundaries
            val readSet = loadPersistedReadIds(ownerUid)
            val ownerNotifs = notifications.filter { it.ownerUid == ownerUid || it.isPreviewExample }
            
            // Sorted newest first, with isRead forced to true for ids found in preferences. The
            // stored items are copied rather than changed, so read state lives only in
            // preferences.
            val decorated = ownerNotifs.sortedByDescending { it.timestampMillis }.map { if (readSet.contains(it.id)) it.copy(isRead = true) else it }
            return Result.success(decorated)
        }
    }

    /**
     * The id is added to the persisted set without checking that such a notification exists. The
     * set returned by getStringSet is copied first because it must not be modified in place.
     */
    override suspend fun markNotificationRead(ownerUid: String, notificationId: String): Result<Unit> {
        synchronized(lock) {
            val set = loadPersistedReadIds(ownerUid).toMutableSet()
            set.add(notificationId)
            savePersistedReadIds(ownerUid, set)
            return Result.success(Unit)
        }
    }

    /**
     * Marks the same set that loadNotifications would show for this owner, then saves the union
     * with the ids already stored.
     */
    override suspend fun markAllNotificationsRead(ownerUid: String): Result<Unit> {
        synchronized(lock) {
            val set = loadPersistedReadIds(ownerUid).toMutableSet()
            notifications.filter { it.ownerUid == ownerUid || it.isPreviewExample }.forEach {
                set.add(it.id)
            }
            savePersistedReadIds(ownerUid, set)
            return Result.success(Unit)
        }
    }

    /**
     * Every record this class creates or seeds has isPreviewSample set, so each stored payment
     * request passes this filter. The result is newest first by submission time.
     */
    override suspend fun loadPaymentHistory(ownerUid: String): Result<List<VehiclePaymentRequestRecord>> {
        synchronized(lock) {
            val list = paymentRequests.filter {
                it.ownerUid == ownerUid || it.isPreviewSample
            }.sortedByDescending { it.submittedAtMillis }
            return Result.success(list)
        }
    }

    /**
     * A blank owner id shares the key of PREVIEW_DEFAULT_OWNER, so an unsigned-in user and the
     * default preview owner see the same read marks.
     */
    private fun readPrefsKey(ownerUid: String) = "read_notifs_${ownerUid.ifBlank { PREVIEW_DEFAULT_OWNER }}"

    private fun loadPersistedReadIds(ownerUid: String): Set<String> {
        // The elvis covers the nullable platform return, so callers get an empty set when nothing
        // has been stored.
        return prefs.getStringSet(readPrefsKey(ownerUid), emptySet()) ?: emptySet()
    }

    private fun savePersistedReadIds(ownerUid: String, ids: Set<String>) {
        // apply() writes to disk asynchronously, but the in-memory preferences are updated at
        // once, so the next load inside this process sees the new ids.
        prefs.edit().putStringSet(readPrefsKey(ownerUid), ids).apply()
    }

    companion object {
        /**
         * Owner id of the sample dealer. The seeded listings for top_1, free_1, free_4 and sold_1
         * use it, and readPrefsKey falls back to it for a blank owner.
         */
        const val PREVIEW_DEFAULT_OWNER = "preview_owner"
    }

    /**
     * Builds the fixed sample data set: listings across every tier and status, one approved
     * payment, and two example notifications. It runs only from init, against empty collections.
     */
    private fun seedOwnerReviewPreviewData() {
        // Sample photos backed by bundled drawables
        val photoTruck = VehiclePhotoAsset(
            id = "pa1", drawableRes = R.drawable.img_home_highway_truck, isUploaded = true
        )
        // The photo assets are shared objects, and several listings reuse the same instance and
        // photo id.
        val photoTrac = VehiclePhotoAsset(
            id = "pa2", drawableRes = R.drawable.img_splash_truck, isUploaded = true
        )
        val photoTrailer = VehiclePhotoAsset(
            id = "pa3", drawableRes = R.drawable.app_icon_truck_1793433200287, isUploaded = true
        )

        val photoFeatured = VehiclePhotoAsset(
            id = "pb1", drawableRes = R.drawable.img_splash_truck, isUploaded = true
        )
        val photoFeatured2 = VehiclePhotoAsset(
            id = "pb2", drawableRes = R.drawable.img_home_highway_truck, isUploaded = true
        )

        val photoBump = VehiclePhotoAsset(
            id = "pc1", drawableRes = R.drawable.app_icon_truck_1793433200287, isUploaded = true
        )
        val photoBump2 = VehiclePhotoAsset(
            id = "pc2", drawableRes = R.drawable.img_home_highway_truck, isUploaded = true
        )

        // There are three listings each for TOP_SPOT, FEATURED and BUMP, three active FREE
        // listings, one hidden and one sold. Ages are Long millisecond offsets from baseNow; for
        // example, 4L * 3600L * 1000L is 14,400,000 ms, or four hours. Only the first top listing
        // sets paidExpiresAtMillis, and free listings derive their expiry from their own creation
        // time.
        val samples = listOf(
            // TOP SPOT (3 Listings)
            VehicleListing(
                adId = "preview_top_1",
                submissionId = "sub_top_1",
                ownerUid = PREVIEW_DEFAULT_OWNER,
                sellerAccountName = "U Kyaw Zin (Preview Dealer)",
                sellerPhone = "09450112233",
                category = VehicleCategory.TRACTOR_TRAILER_SET,
                planTier = VehiclePlanTier.TOP_SPOT,
                status = VehicleListingStatus.ACTIVE,
                title = "Scania R450 Highline + 40ft Flatbed",
                makeOrBrand = "Scania",
                modelYear = 2021,
                priceLakh = 2450,
                sellingRegion = MyanmarStateRegion.YANGON,
                issuingRegion = MyanmarStateRegion.YANGON,
                condition = VehicleCondition.USED,
                engineModel = "DC13 148 Euro 5",
                horsepowerHp = 450,
                gearbox = VehicleGearbox.AUTOMATIC,
                axleOrWheelConfig = "6x4 Prime Mover + 3-Axle",
                engineConditionNote = "Original seal, clean service book",
                mileageBandNote = "180,000 km",
                emptyWeightValue = "14.8",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "ရန်ကုန်လိုင်စင် YGN၊ အင်ဂျင်နှင့် ဂီယာဘောက်စ် ၁၀၀% ကောင်းမွန်သည်။ 40ft Flatbed နောက်တွဲအစုံပါဝင်ပြီး လမ်းကြောင်းတန်းထွက်နိုင်ပါသည်။",
                photos = listOf(photoTruck, photoTrac, photoTrailer),
                createdAtMillis = baseNow - (4L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (2L * 3600L * 1000L),
                paidBlockCount = 1,
                paidExpiresAtMillis = VehicleMarketplaceRules.calculateMonthlyTierSchedule(baseNow, 1).paidExpiresAtMillis,
                freePeriodExpiresAtMillis = VehicleMarketplaceRules.calculateMonthlyTierSchedule(baseNow, 1).freeExpiresAtMillis
            ),
            VehicleListing(
                adId = "preview_top_2",
                submissionId = "sub_top_2",
                ownerUid = "preview_seller_mandalay",
                sellerAccountName = "Mandalay Heavy Fleet",
                sellerPhone = "09790223344",
                category = VehicleCategory.HEAVY_TRUCK,
                planTier = VehiclePlanTier.TOP_SPOT,
                status = VehicleListingStatus.ACTIVE,
                title = "FAW JH6 12-Wheeler Cargo",
                makeOrBrand = "FAW",
                modelYear = 2022,
                priceLakh = 1680,
                sellingRegion = MyanmarStateRegion.MANDALAY,
                issuingRegion = MyanmarStateRegion.MANDALAY,
                condition = VehicleCondition.USED,
                engineModel = "WP12.430E50",
                horsepowerHp = 430,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "12W (8x4)",
                engineConditionNote = "No blow-by, strong turbo",
                mileageBandNote = "95,000 km",
                emptyWeightValue = "11.2",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "MDY လိုင်စင်စစ်၊ ကုန်တင်ခွက် ၃၂ ပေ၊ တာယာအားလုံး ၈၅% ကျန်။ မန္တလေးတွင် ကိုယ်တိုင်စစ်ဆေးဝယ်ယူနိုင်ပါသည်။",
                photos = listOf(photoFeatured, photoFeatured2),
                createdAtMillis = baseNow - (8L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (5L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            VehicleListing(
                adId = "preview_top_3",
                submissionId = "sub_top_3",
                ownerUid = "preview_seller_bago",
                sellerAccountName = "Shwe Bago Motors",
                sellerPhone = "09250334455",
                category = VehicleCategory.TRACTOR_UNIT,
                planTier = VehiclePlanTier.TOP_SPOT,
                status = VehicleListingStatus.ACTIVE,
                title = "HOWO T7H Tractor Head 440",
                makeOrBrand = "Sinotruk HOWO",
                modelYear = 2023,
                priceLakh = 1490,
                sellingRegion = MyanmarStateRegion.BAGO,
                issuingRegion = MyanmarStateRegion.YANGON,
                condition = VehicleCondition.NEW,
                engineModel = "MC11.44-50",
                horsepowerHp = 440,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "6x4 (10W Head)",
                emptyWeightValue = "8.9",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "Brand-new unit ready for container or flatbed coupling. MAN MC11 engine 440HP.",
                photos = listOf(photoBump, photoBump2),
                createdAtMillis = baseNow - (14L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (11L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            // FEATURED (3 Listings)
            VehicleListing(
                adId = "preview_feat_1",
                submissionId = "sub_feat_1",
                ownerUid = "preview_seller_shan",
                sellerAccountName = "Taunggyi Truck Center",
                sellerPhone = "09420556677",
                category = VehicleCategory.HEAVY_TRUCK,
                planTier = VehiclePlanTier.FEATURED,
                status = VehicleListingStatus.ACTIVE,
                title = "Fuso Super Great 10W",
                makeOrBrand = "Mitsubishi Fuso",
                modelYear = 2018,
                priceLakh = 1220,
                sellingRegion = MyanmarStateRegion.SHAN,
                issuingRegion = MyanmarStateRegion.SHAN,
                condition = VehicleCondition.USED,
                engineModel = "6R10",
                horsepowerHp = 380,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "10W (6x4)",
                mileageBandNote = "210,000 km",
                emptyWeightValue = "10.4",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "ရှမ်းပြည်တောင်ကြီးမြို့တွင်း ကားကောင်း၊ တောင်တက်အားကောင်း၊ စာအုပ်မူရင်းအစုံ။",
                photos = listOf(photoTruck, photoTrac, photoTrailer),
                createdAtMillis = baseNow - (24L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (6L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            VehicleListing(
                adId = "preview_feat_2",
                submissionId = "sub_feat_2",
                ownerUid = "preview_seller_ygn_2",
                sellerAccountName = "Thilawa Trailer Yard",
                sellerPhone = "09510889900",
                category = VehicleCategory.TRAILER,
                planTier = VehiclePlanTier.FEATURED,
                status = VehicleListingStatus.ACTIVE,
                title = "CIMC 40ft Container Chassis 3-Axle",
                makeOrBrand = "CIMC",
                modelYear = 2024,
                priceLakh = 460,
                sellingRegion = MyanmarStateRegion.YANGON,
                issuingRegion = null,
                isUnregisteredNewTrailer = true,
                condition = VehicleCondition.NEW,
                trailerType = TrailerType.CONTAINER,
                trailerAxles = TrailerAxleCount.THREE,
                emptyWeightValue = "6,800",
                emptyWeightUnit = EmptyWeightUnit.KG,
                description = "Brand new 40ft gooseneck container trailer with 3 BPW-spec axles and twist locks. Stored near Thilawa port.",
                photos = listOf(photoFeatured, photoFeatured2),
                createdAtMillis = baseNow - (48L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (15L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            VehicleListing(
                adId = "preview_feat_3",
                submissionId = "sub_feat_3",
                ownerUid = "preview_seller_mon",
                sellerAccountName = "Mawlamyine Auto",
                sellerPhone = "09777665544",
                category = VehicleCategory.TRANSPORTER,
                planTier = VehiclePlanTier.FEATURED,
                status = VehicleListingStatus.ACTIVE,
                title = "Dongfeng KX 6-Car Transporter",
                makeOrBrand = "Dongfeng",
                modelYear = 2020,
                priceLakh = 1350,
                sellingRegion = MyanmarStateRegion.MON,
                issuingRegion = MyanmarStateRegion.YANGON,
                condition = VehicleCondition.USED,
                engineModel = "ISZ480",
                horsepowerHp = 480,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "6x2 Hydraulic Ramp",
                emptyWeightValue = "13.2",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "Hydraulic upper & lower deck smooth operation, carries 6 sedans or SUVs reliably.",
                photos = listOf(photoBump, photoBump2),
                createdAtMillis = baseNow - (72L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (20L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            // BUMP (3 Listings)
            VehicleListing(
                adId = "preview_bump_1",
                submissionId = "sub_bump_1",
                ownerUid = "preview_seller_npw",
                sellerAccountName = "Naypyidaw Commercial",
                sellerPhone = "09400123456",
                category = VehicleCategory.LIGHT_TRUCK,
                planTier = VehiclePlanTier.BUMP,
                status = VehicleListingStatus.ACTIVE,
                title = "Isuzu NPR 14ft Box Light Truck",
                makeOrBrand = "Isuzu",
                modelYear = 2019,
                priceLakh = 540,
                sellingRegion = MyanmarStateRegion.NAYPYIDAW,
                issuingRegion = MyanmarStateRegion.MANDALAY,
                condition = VehicleCondition.USED,
                engineModel = "4HK1-TC",
                horsepowerHp = 155,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "6W Light Box",
                emptyWeightValue = "3,250",
                emptyWeightUnit = EmptyWeightUnit.KG,
                description = "မြို့တွင်း ကုန်စည်ပို့ဆောင်ရေးအတွက် အသင့်သုံး Isuzu 14ft Box။",
                photos = listOf(photoFeatured, photoFeatured2),
                createdAtMillis = baseNow - (48L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (9L * 3600L * 1000L),
                paidBlockCount = 2
            ),
            VehicleListing(
                adId = "preview_bump_2",
                submissionId = "sub_bump_2",
                ownerUid = "preview_seller_sagaing",
                sellerAccountName = "Monywa Fleet Hub",
                sellerPhone = "09260778899",
                category = VehicleCategory.TRAILER,
                planTier = VehiclePlanTier.BUMP,
                status = VehicleListingStatus.ACTIVE,
                title = "Lowbed Heavy Machinery Trailer 4-Axle",
                makeOrBrand = "Tongya",
                modelYear = 2021,
                priceLakh = 690,
                sellingRegion = MyanmarStateRegion.SAGAING,
                issuingRegion = MyanmarStateRegion.SAGAING,
                condition = VehicleCondition.USED,
                trailerType = TrailerType.LOWBED,
                trailerAxles = TrailerAxleCount.FOUR,
                emptyWeightValue = "11.5",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "Excavator & bulldozer lowbed trailer with 4 heavy-duty axles and folding rear ramps.",
                photos = listOf(photoTruck, photoTrac, photoTrailer),
                createdAtMillis = baseNow - (96L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (24L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            VehicleListing(
                adId = "preview_bump_3",
                submissionId = "sub_bump_3",
                ownerUid = "preview_seller_ayy",
                sellerAccountName = "Pathein Cargo Trucks",
                sellerPhone = "09430998877",
                category = VehicleCategory.LIGHT_TRUCK,
                planTier = VehiclePlanTier.BUMP,
                status = VehicleListingStatus.ACTIVE,
                title = "Hino Dutro 16ft Cargo",
                makeOrBrand = "Hino",
                modelYear = 2017,
                priceLakh = 485,
                sellingRegion = MyanmarStateRegion.AYEYARWADY,
                issuingRegion = MyanmarStateRegion.AYEYARWADY,
                condition = VehicleCondition.USED,
                engineModel = "N04C",
                horsepowerHp = 150,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "6W",
                emptyWeightValue = "3.4",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "ဆီစားသက်သာ Hino Dutro 16ft၊ စာရွက်စာတမ်းပြည့်စုံ။",
                photos = listOf(photoBump, photoBump2),
                createdAtMillis = baseNow - (120L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (48L * 3600L * 1000L),
                paidBlockCount = 1
            ),
            // FREE, HIDDEN and SOLD samples
            VehicleListing(
                adId = "preview_free_1",
                submissionId = "sub_free_1",
                ownerUid = PREVIEW_DEFAULT_OWNER,
                sellerAccountName = "U Kyaw Zin (Preview Dealer)",
                sellerPhone = "09450112233",
                category = VehicleCategory.HEAVY_TRUCK,
                planTier = VehiclePlanTier.FREE,
                status = VehicleListingStatus.ACTIVE,
                title = "Shacman F3000 12W Tipper",
                makeOrBrand = "Shacman",
                modelYear = 2018,
                priceLakh = 980,
                sellingRegion = MyanmarStateRegion.MAGWAY,
                issuingRegion = MyanmarStateRegion.MANDALAY,
                condition = VehicleCondition.USED,
                engineModel = "WP10.375",
                horsepowerHp = 375,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "12W (8x4)",
                description = "ကျောက်/သဲသယ် 12W ဟိုက်ဒရောလစ်အားကောင်း။",
                photos = listOf(photoTruck, photoTrac, photoTrailer),
                createdAtMillis = baseNow - (72L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (72L * 3600L * 1000L),
                freePeriodExpiresAtMillis = VehicleMarketplaceRules.calculateFreeExpiry(baseNow - (72L * 3600L * 1000L))
            ),
            VehicleListing(
                adId = "preview_free_2",
                submissionId = "sub_free_2",
                ownerUid = "preview_seller_kayin",
                sellerAccountName = "Myawaddy Border Logistics",
                sellerPhone = "09788112200",
                category = VehicleCategory.TRACTOR_UNIT,
                planTier = VehiclePlanTier.FREE,
                status = VehicleListingStatus.ACTIVE,
                title = "Volvo FH460 Globetrotter Head",
                makeOrBrand = "Volvo",
                modelYear = 2016,
                priceLakh = 1560,
                sellingRegion = MyanmarStateRegion.KAYIN,
                issuingRegion = MyanmarStateRegion.YANGON,
                condition = VehicleCondition.USED,
                engineModel = "D13C460",
                horsepowerHp = 460,
                gearbox = VehicleGearbox.THIRD_OPTION_REVIEW,
                axleOrWheelConfig = "6 x 2 wheels",
                description = "I-Shift automated manual gearbox, long-haul sleeper cab.",
                photos = listOf(photoFeatured, photoFeatured2),
                createdAtMillis = baseNow - (144L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (144L * 3600L * 1000L),
                freePeriodExpiresAtMillis = VehicleMarketplaceRules.calculateFreeExpiry(baseNow - (144L * 3600L * 1000L))
            ),
            VehicleListing(
                adId = "preview_free_3",
                submissionId = "sub_free_3",
                ownerUid = "preview_seller_kachin",
                sellerAccountName = "Myitkyina Truck Mart",
                sellerPhone = "09455771122",
                category = VehicleCategory.TRAILER,
                planTier = VehiclePlanTier.FREE,
                status = VehicleListingStatus.ACTIVE,
                title = "Oil Tanker Trailer 42,000L 3-Axle",
                makeOrBrand = "Fuhua Spec",
                modelYear = 2020,
                priceLakh = 580,
                sellingRegion = MyanmarStateRegion.KACHIN,
                issuingRegion = MyanmarStateRegion.MANDALAY,
                condition = VehicleCondition.USED,
                trailerType = TrailerType.OIL_TANKER,
                trailerAxles = TrailerAxleCount.THREE,
                emptyWeightValue = "8.4",
                emptyWeightUnit = EmptyWeightUnit.TON,
                description = "6-compartment oil tanker trailer with bottom loading valves.",
                photos = listOf(photoBump, photoBump2),
                createdAtMillis = baseNow - (168L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (168L * 3600L * 1000L),
                freePeriodExpiresAtMillis = VehicleMarketplaceRules.calculateFreeExpiry(baseNow - (168L * 3600L * 1000L))
            ),
            VehicleListing(
                adId = "preview_free_4",
                submissionId = "sub_free_4",
                ownerUid = PREVIEW_DEFAULT_OWNER,
                sellerAccountName = "U Kyaw Zin (Preview Dealer)",
                sellerPhone = "09450112233",
                category = VehicleCategory.LIGHT_TRUCK,
                planTier = VehiclePlanTier.FREE,
                status = VehicleListingStatus.HIDDEN,
                title = "Forland 12ft Dump Truck (Hidden)",
                makeOrBrand = "Forland",
                modelYear = 2019,
                priceLakh = 320,
                sellingRegion = MyanmarStateRegion.BAGO,
                issuingRegion = MyanmarStateRegion.BAGO,
                condition = VehicleCondition.USED,
                engineModel = "YC4D130",
                horsepowerHp = 130,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "6 x 2 wheels",
                description = "Hidden preview listing for owner Hidden tab.",
                photos = listOf(photoFeatured, photoFeatured2),
                createdAtMillis = baseNow - (9L * 24L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (9L * 24L * 3600L * 1000L),
                freePeriodExpiresAtMillis = VehicleMarketplaceRules.calculateFreeExpiry(baseNow - (9L * 24L * 3600L * 1000L))
            ),
            VehicleListing(
                adId = "preview_sold_1",
                submissionId = "sub_sold_1",
                ownerUid = PREVIEW_DEFAULT_OWNER,
                sellerAccountName = "U Kyaw Zin (Preview Dealer)",
                sellerPhone = "09450112233",
                category = VehicleCategory.HEAVY_TRUCK,
                planTier = VehiclePlanTier.BUMP,
                status = VehicleListingStatus.SOLD,
                title = "Foton Auman EST 12W (Sold)",
                makeOrBrand = "Foton",
                modelYear = 2020,
                priceLakh = 1410,
                sellingRegion = MyanmarStateRegion.YANGON,
                issuingRegion = MyanmarStateRegion.YANGON,
                condition = VehicleCondition.USED,
                engineModel = "ISGe5-430",
                horsepowerHp = 430,
                gearbox = VehicleGearbox.MANUAL,
                axleOrWheelConfig = "12W",
                description = "Marked sold preview sample.",
                photos = listOf(photoTruck, photoTrac, photoTrailer),
                createdAtMillis = baseNow - (12L * 24L * 3600L * 1000L),
                tierActivatedAtMillis = baseNow - (11L * 24L * 3600L * 1000L),
                paidBlockCount = 1
            )
        )

        // Adds the samples in declared order, then seeds one approved payment for the first top
        // listing and two example notifications, all owned by PREVIEW_DEFAULT_OWNER and flagged as
        // preview data so the owner-filtered reads return them.
        listings.addAll(samples)

        // Seed an approved payment history record
        paymentRequests.add(
            VehiclePaymentRequestRecord(
                paymentRequestId = "vpay_preview_approved_1",
                submissionId = "sub_top_1",
                adId = "preview_top_1",
                adTitle = "Scania R450 Highline + 40ft Flatbed",
                ownerUid = PREVIEW_DEFAULT_OWNER,
                planTier = VehiclePlanTier.TOP_SPOT,
                amountMmk = 100000,
                channelName = "KBZPay / KPay",
                last4Digits = "4821",
                submittedAtMillis = baseNow - (3L * 3600L * 1000L),
                status = VehiclePaymentStatus.APPROVED,
                isPreviewSample = true
            )
        )

        // Seed sample notifications
        notifications.addAll(
            listOf(
                VehicleNotificationItem(
                    id = "vnot_preview_approved",
                    ownerUid = PREVIEW_DEFAULT_OWNER,
                    type = VehicleNotificationType.PAYMENT_APPROVED,
                    titleEn = "Top Spot Approved (Preview Example)",
                    titleMy = "Top Spot ကြော်ငြာ အတည်ပြုပြီး (နမူနာ)",
                    bodyEn = "Scania R450 Highline + 40ft Flatbed is now live in Top Spot for 1 calendar month.",
                    bodyMy = "Scania R450 Highline + 40ft Flatbed သည် Top Spot အဆင့်ဖြင့် ၁ လ စတင်ပြသနေပါပြီ။",
                    timestampMillis = baseNow - (2L * 3600L * 1000L),
                    relatedAdId = "preview_top_1",
                    isRead = false,
                    isPreviewExample = true
                ),
                VehicleNotificationItem(
                    id = "vnot_preview_rejected",
                    ownerUid = PREVIEW_DEFAULT_OWNER,
                    type = VehicleNotificationType.PAYMENT_REJECTED,
                    titleEn = "Sample Rejection Notice (Preview Example)",
                    titleMy = "ငွေလွှဲပြေစာ ငြင်းပယ်မှု နမူနာ",
                    bodyEn = "Example: Transaction digits did not match KBZPay slip. Submit corrected receipt when testing paid plans.",
                    bodyMy = "နမူနာ — ငွေလွှဲနံပါတ် ၄ လုံးနှင့် ပြေစာပုံ မကိုက်ညီပါ။",
                    timestampMillis = baseNow - (18L * 3600L * 1000L),
                    isRead = false,
                    isPreviewExample = true
                )
            )
        )
    }
}
