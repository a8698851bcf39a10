/*
 * Read-only record of a published freight ad, keyed by city and cargo category ids, with posting
 * and expiry millisecond timestamps and optional city snapshots.
 */
package com.example.model

data class FreightPublicAd(
    val adId: String,
    val originCityId: String,
    val destinationCityId: String,
    val loadingDate: String,
    val cargoCategoryId: String,
    val truckType: FreightTruckType? = null,
    val postedAtMillis: Long,
    val expiresAtMillis: Long,
    val originCity: FreightCitySnapshot? = null,
    val destinationCity: FreightCitySnapshot? = null,
)
