/*
 * Bundles a route with its source pricing mode and price, plus an optional per-ton rate and bag
 * weight.
 */
package com.example.model

data class FreightExportPayload(
    val originCity: City,
    val destinationCity: City,
    val sourcePricingMode: FreightPricingMode,
    val sourcePriceMmk: Long,
    val ratePerTonMmk: Long = 0L,
    val bagWeightOption: FreightBagWeightOption? = null,
)
