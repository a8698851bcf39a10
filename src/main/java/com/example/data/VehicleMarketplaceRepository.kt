/*
 * Exposes the vehicle marketplace operations to callers by forwarding every call to a single
 * backend with the same arguments and handing back the backend's result unchanged. The class keeps
 * no state of its own beyond that backend, so it adds no caching, retries or validation.
 * Timestamped operations fill in the current time by default, and callers may pass a fixed one
 * instead.
 */
package com.example.data

import com.example.model.VehicleListing
import com.example.model.VehicleNotificationItem
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import com.example.model.VehicleUploadAttempt

class VehicleMarketplaceRepository(private val backend: VehicleMarketplaceBackend) {
    /**
     * A getter rather than a stored value, so each read asks the backend again and follows any
     * change there.
     */
    val isPreviewMode: Boolean get() = backend.isPreviewMode

    suspend fun loadHomePremiumRows(): Result<Map<VehiclePlanTier, List<VehicleListing>>> = backend.loadHomePremiumRows()

    /**
     * The nullable pinned ad id and the failure flag pass through untouched; callers get normal
     * loading unless they set the flag.
     */
    suspend fun loadBuyTruckPage(
        offset: Int,
        limit: Int,
        pinnedLeadAdId: String?,
        simulateFailure: Boolean = false
    ): Result<VehicleBuyPage> = backend.loadBuyTruckPage(offset, limit, pinnedLeadAdId, simulateFailure)

    suspend fun searchVehicles(filter: VehicleSearchFilter): Result<VehicleSearchResults> = backend.searchVehicles(filter)

    suspend fun loadListingDetail(adId: String): Result<VehicleListing?> = backend.loadListingDetail(adId)

    /**
     * The default time is evaluated at each call, so the timestamp is taken when the call is made;
     * passing an explicit value gives repeatable timestamps.
     */
    suspend fun submitListing(
        ownerUid: String,
        sellerName: String,
        form: VehiclePostFormState,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleSubmitOutcome> = backend.submitListing(ownerUid, sellerName, form, nowMillis)

    suspend fun saveIncompleteAttempt(
        ownerUid: String,
        form: VehiclePostFormState,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleUploadAttempt> = backend.saveIncompleteAttempt(ownerUid, form, nowMillis)

    suspend fun loadMyAdsAndUploadAttempt(
        ownerUid: String,
        nowMillis: Long = System.currentTimeMillis()
    ): Result<VehicleOwnerAdsSnapshot> = backend.loadMyAdsAndUploadAttempt(ownerUid, nowMillis)

    /**
     * This call has no default time and returns a plain Int instead of a Result, so any exception
     * the backend throws reaches the caller unwrapped.
     */
    suspend fun runIncompleteCleanup(ownerUid: String, nowMillis: Long): Int = backend.runIncompleteCleanup(ownerUid, nowMillis)

    suspend fun markAdAsSold(ownerUid: String, adId: String): Result<Unit> = backend.markAdAsSold(ownerUid, adId)

    suspend fun hideActiveAd(ownerUid: String, adId: String): Result<Unit> = backend.hideActiveAd(ownerUid, adId)

    /**
     * The arguments are forwarded by position, and five of them are Strings, so reordering
     * parameters here or in the backend would swap values without a compile error.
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
    ): Result<VehiclePaymentRequestRecord> = backend.requestPlanUpgradeOrRenewal(
        ownerUid, sellerName, adId, targetTier, blocksOrMonths, walletName, last4Digits, receiptUri, nowMillis
    )

    suspend fun loadNotifications(ownerUid: String): Result<List<VehicleNotificationItem>> = backend.loadNotifications(ownerUid)

    suspend fun markNotificationRead(ownerUid: String, notificationId: String): Result<Unit> = backend.markNotificationRead(ownerUid, notificationId)

    suspend fun markAllNotificationsRead(ownerUid: String): Result<Unit> = backend.markAllNotificationsRead(ownerUid)

    suspend fun loadPaymentHistory(ownerUid: String): Result<List<VehiclePaymentRequestRecord>> = backend.loadPaymentHistory(ownerUid)

    /**
     * The caller receives the asset returned by the backend, not the one passed in.
     */
    suspend fun uploadVehiclePhoto(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset
    ): Result<VehiclePhotoAsset> = backend.uploadVehiclePhoto(ownerUid, submissionId, adId, photo)
}
