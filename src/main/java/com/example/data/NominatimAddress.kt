/*
 * Moshi model of an address object from Nominatim JSON. Each part defaults to null, so any key
 * missing from the response leaves that field null.
 */
package com.example.data

import com.squareup.moshi.Json

data class NominatimAddress(
    @Json(name = "city") val city: String? = null,
    @Json(name = "town") val town: String? = null,
    @Json(name = "village") val village: String? = null,
    @Json(name = "municipality") val municipality: String? = null,
    @Json(name = "county") val county: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "country") val country: String? = null,
)
