/*
 * Declares the suspend operations the marketplace screens call, nearly all reporting success or
 * failure through Result instead of throwing. Several methods take nowMillis, which defaults to
 * System.currentTimeMillis() at each call, so callers can pass a fixed time instead.
 * uploadVehiclePhoto is the only member with a body, so implementations may skip it and get a
 * local-only result. runIncompleteCleanup is the exception to the Result style and returns a bare
 * Int.
 */
package com.example.data

import com.example.model.VehicleListing
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleUploadAttempt

/**
 * Backend for the vehicle marketplace (Home, post wizard, My Ads, payments, notifications, Buy and Search).
 */
interface VehicleMarketplaceBackend {
    val isPreviewMode: Boolean

    suspend fun loadHomePremiumRows(): Result<Map<VehiclePlanTier, List<VehicleListing>>>

    /**
     * Pages by offset and limit; simulateFailure defaults to false, so ordinary callers can omit
     * it.
     */
    suspend fun loadBuyTruckPage(
        offset: Int,
        limit: Int,
        pinnedLeadAdId: String?,
        simulateFailure: Boolean = false
    ): Result<VehicleBuyPage>

    suspend fun searchVehicles(filter: VehicleSearchFilter): Result<VehicleSearchResults>

    suspend fun saveIncompleteAttempt(
        ownerUid: String,
        form: VehiclePostFormState,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleUploadAttempt>

    suspend fun submitListing(
        ownerUid: String,
        sellerName: String,
        form: VehiclePostFormState,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleSubmitOutcome>

    suspend fun loadMyAdsAndUploadAttempt(
        ownerUid: String,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleOwnerAdsSnapshot>

    /** Uploads a single picked image; the default just marks it uploaded, falling back to its local URI for the URLs. */
    suspend fun uploadVehiclePhoto(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset
    ): Result<VehiclePhotoAsset> = Result.success(
        photo.copy(
            fullUrl = photo.fullUrl ?: photo.uriString,
            thumbnailUrl = photo.thumbnailUrl ?: photo.uriString,
            isUploaded = true,
            uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
            errorMessage = null
        )
    )

    /**
     * Like hideActiveAd, it needs both the owner's uid and the ad id and reports only success or
     * failure through Result<Unit>.
     */
    suspend fun markAdAsSold(ownerUid: String, adId: String): Result<Unit>

    suspend fun hideActiveAd(ownerUid: String, adId: String): Result<Unit>

    /**
     * A successful Result may carry null, which is distinct from a failed Result.
     */
    suspend fun loadListingDetail(adId: String): Result<VehicleListing?>

    /**
     * Payment details arrive as plain strings; receiptUri may be null, and blocksOrMonths is a
     * count whose unit goes unchecked here.
     */
    suspend fun requestPlanUpgradeOrRenewal(
        ownerUid: String,
        sellerName: String,
        adId: String,
        targetTier: VehiclePlanTier,
        blocksOrMonths: Int,
        walletName: String,
        last4Digits: String,
        receiptUri: String?,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehiclePaymentRequestRecord>

    suspend fun loadPaymentHistory(ownerUid: String): Result<List<VehiclePaymentRequestRecord>>

    suspend fun loadNotifications(ownerUid: String): Result<List<VehicleNotificationItem>>

    /**
     * Targets one notification by id for the given owner; markAllNotificationsRead covers the rest
     * in one call.
     */
    suspend fun markNotificationRead(ownerUid: String, notificationId: String): Result<Unit>

    suspend fun markAllNotificationsRead(ownerUid: String): Result<Unit>

    /**
     * Unlike the other operations, this returns an Int with no Result wrapper and gives nowMillis
     * no default, so every caller must supply the time.
     */
    suspend fun runIncompleteCleanup(ownerUid: String, nowMillis: Long): Int
}
