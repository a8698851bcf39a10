/*
 * Holds every input of the vehicle sale post form, with defaults that stand for an empty form.
 * Year, price, horsepower and weight stay as raw text and are not parsed here. The cover photo
 * properties fall back to the first photo when coverPhotoId is null or matches no photo.
 * hasAnyUserEnteredData reports whether the user has typed or picked anything.
 */
package com.example.model

/**
 * Input state of the vehicle post form.
 */
data class VehiclePostFormState(
    val category: VehicleCategory = VehicleCategory.HEAVY_TRUCK,
    val title: String = "",
    val makeOrBrand: String = "",
    val modelYearInput: String = "",
    val priceLakhInput: String = "",
    val condition: VehicleCondition = VehicleCondition.USED,
    val sellingRegion: MyanmarStateRegion? = null,
    val issuingRegion: MyanmarStateRegion? = null,
    val isUnregisteredNewTrailer: Boolean = false,
    val engineModel: String = "",
    val horsepowerInput: String = "",
    val gearbox: VehicleGearbox = VehicleGearbox.MANUAL,
    val axleOrWheelConfig: String = "",
    val engineConditionNote: String = "",
    val mileageBandNote: String = "",
    val trailerType: TrailerType? = null,
    val trailerAxles: TrailerAxleCount? = null,
    val emptyWeightInput: String = "",
    val emptyWeightUnit: EmptyWeightUnit = EmptyWeightUnit.TON,
    val description: String = "",
    val contactPhoneInput: String = "",
    val photos: List<VehiclePhotoAsset> = emptyList(),
    val coverPhotoId: String? = null,
    val selectedPlan: VehiclePlanTier = VehiclePlanTier.FREE,
    val selectedWallet: WalletChannel? = null,
    val transactionLast4: String = "",
    val receiptPhotoUri: String? = null,
    val receiptFileName: String? = null,
    val activeSubmissionId: String? = null,
    val activeAdId: String? = null,
    val activePaymentRequestId: String? = null,
) {
    /**
     * Returns coverPhotoId only if a photo with that id is in photos, otherwise the first photo's
     * id, or null when photos is empty. For example, photos [a, b] with coverPhotoId "x" gives
     * "a".
     */
    val effectiveCoverPhotoId: String?
        get() = photos.firstOrNull { it.id == coverPhotoId }?.id ?: photos.firstOrNull()?.id

    /**
     * Uses the same match and fallback as effectiveCoverPhotoId but returns the asset, so both
     * pick the same photo.
     */
    val effectiveCoverPhoto: VehiclePhotoAsset?
        get() = photos.firstOrNull { it.id == coverPhotoId } ?: photos.firstOrNull()

    /**
     * Text counts only when it is not blank, so input of spaces alone reads as empty. Enums with
     * defaults, selectedWallet, coverPhotoId, receiptFileName and the active ids are not checked,
     * so changing only those still returns false.
     */
    fun hasAnyUserEnteredData(): Boolean =
        title.isNotBlank() ||
            makeOrBrand.isNotBlank() ||
            modelYearInput.isNotBlank() ||
            priceLakhInput.isNotBlank() ||
            sellingRegion != null ||
            issuingRegion != null ||
            isUnregisteredNewTrailer ||
            engineModel.isNotBlank() ||
            horsepowerInput.isNotBlank() ||
            axleOrWheelConfig.isNotBlank() ||
            engineConditionNote.isNotBlank() ||
            mileageBandNote.isNotBlank() ||
            trailerType != null ||
            trailerAxles != null ||
            emptyWeightInput.isNotBlank() ||
            description.isNotBlank() ||
            contactPhoneInput.isNotBlank() ||
            photos.isNotEmpty() ||
            transactionLast4.isNotBlank() ||
            receiptPhotoUri != null
}
