/*
 * Holds a freight ad's full record and derives lighter views from it. Bag weight is stored as a
 * raw unit and value pair and turned into an option on each read. Export eligibility depends only
 * on the truck type. Both summary conversions copy the same fields into FreightPublicAd and differ
 * only in whether the truck type is kept or set to null.
 */
package com.example.model

/**
 * Full freight ad record.
 */
data class FreightFullDetail(
    val adId: String,
    val ownerId: String,
    val originCityId: String,
    val destinationCityId: String,
    val loadingDate: String,
    val cargoCategoryId: String,
    val truckType: FreightTruckType,
    val pricingMode: FreightPricingMode,
    val freightPriceMmk: Long,
    val cargoWeightTons: Double?,
    val contactPhone: String,
    val postedAtMillis: Long,
    val expiresAtMillis: Long,
    val originCity: FreightCitySnapshot? = null,
    val destinationCity: FreightCitySnapshot? = null,
    val bagWeightUnit: String? = null,
    val bagWeightValue: Double? = null,
) {
    /**
     * Recomputed from the two raw fields on every access, so a copy with a changed unit or value
     * yields a matching option.
     */
    val bagWeightOption: FreightBagWeightOption?
        get() = FreightBagWeightOption.fromWire(bagWeightUnit, bagWeightValue)

    /**
     * Only twenty-two-wheel trucks qualify; pricing mode, price and bag weight play no part in
     * this check.
     */
    val isExportEligible: Boolean
        get() = truckType == FreightTruckType.TWENTY_TWO_WHEEL

    /** Public summary without the truck type. */
    fun toPublicSummary(): FreightPublicAd =
        FreightPublicAd(
            adId = adId,
            originCityId = originCityId,
            destinationCityId = destinationCityId,
            loadingDate = loadingDate,
            cargoCategoryId = cargoCategoryId,
            truckType = null,
            postedAtMillis = postedAtMillis,
            expiresAtMillis = expiresAtMillis,
            originCity = originCity,
            destinationCity = destinationCity,
        )

    /** Summary card model that keeps the truck type. */
    fun toSummaryCardModel(): FreightPublicAd =
        FreightPublicAd(
            adId = adId,
            originCityId = originCityId,
            destinationCityId = destinationCityId,
            loadingDate = loadingDate,
            cargoCategoryId = cargoCategoryId,
            truckType = truckType,
            postedAtMillis = postedAtMillis,
            expiresAtMillis = expiresAtMillis,
            originCity = originCity,
            destinationCity = destinationCity,
        )
}
