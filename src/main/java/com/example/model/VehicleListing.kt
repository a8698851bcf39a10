/*
 * Holds one vehicle ad as an immutable record of seller, specs, plan, status, timestamps and
 * photos, and derives two photo values for display. Both derived values are recomputed from photos
 * on every read, so they always match the current list.
 */
package com.example.model

/**
 * When paidBlockCount is not passed, it is 1 for a paid planTier and 0 otherwise; isPreviewSample
 * is true unless set.
 */
data class VehicleListing(
    val adId: String,
    val submissionId: String,
    val ownerUid: String,
    val sellerAccountName: String,
    val sellerPhone: String,
    val category: VehicleCategory,
    val planTier: VehiclePlanTier,
    val status: VehicleListingStatus,
    val title: String,
    val makeOrBrand: String = "",
    val modelYear: Int,
    val priceLakh: Long,
    val sellingRegion: MyanmarStateRegion,
    val issuingRegion: MyanmarStateRegion? = null,
    val isUnregisteredNewTrailer: Boolean = false,
    val condition: VehicleCondition,
    val engineModel: String? = null,
    val horsepowerHp: Int? = null,
    val gearbox: VehicleGearbox? = null,
    val axleOrWheelConfig: String? = null,
    val engineConditionNote: String? = null,
    val mileageBandNote: String? = null,
    val trailerType: TrailerType? = null,
    val trailerAxles: TrailerAxleCount? = null,
    val emptyWeightValue: String? = null,
    val emptyWeightUnit: EmptyWeightUnit = EmptyWeightUnit.TON,
    val description: String = "",
    val photos: List<VehiclePhotoAsset> = emptyList(),
    val coverPhotoId: String? = null,
    val createdAtMillis: Long,
    val tierActivatedAtMillis: Long,
    val paidBlockCount: Int = if (planTier.isPaid) 1 else 0,
    val paidExpiresAtMillis: Long? = null,
    val freePeriodExpiresAtMillis: Long? = null,
    val paymentRequestId: String? = null,
    val rejectionReason: String? = null,
    val isPreviewSample: Boolean = true,
) {
    /**
     * If coverPhotoId is null or matches no photo id, the first photo is used instead; an empty
     * list yields null.
     */
    val coverPhoto: VehiclePhotoAsset?
        get() = photos.firstOrNull { it.id == coverPhotoId } ?: photos.firstOrNull()

    /**
     * Counts photos beyond the first, for example 4 photos give 3; an empty list gives 0 rather
     * than -1.
     */
    val extraPhotoCount: Int
        get() = (photos.size - 1).coerceAtLeast(0)
}
