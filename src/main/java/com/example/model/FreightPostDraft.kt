/*
 * Immutable in-progress freight post: only submissionId is required, and every other field
 * defaults to null or an empty string, so a blank draft can be filled in with copy().
 */
package com.example.model

data class FreightPostDraft(
    val submissionId: String,
    val originCity: City? = null,
    val destinationCity: City? = null,
    val loadingDate: String = "",
    val cargoCategory: FreightCargoCategory? = null,
    val truckType: FreightTruckType? = null,
    val pricingMode: FreightPricingMode? = null,
    val bagWeightOption: FreightBagWeightOption? = null,
    val freightPriceInput: String = "",
    val contactPhoneInput: String = "",
    val cargoWeightInput: String = "",
)
