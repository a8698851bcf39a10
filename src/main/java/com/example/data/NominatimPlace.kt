package com.example.data

import com.squareup.moshi.Json

/**
 * One Nominatim search hit. Coordinates arrive as strings; namedetails holds tags such as
 * "name:en" and "name:my".
 */
data class NominatimPlace(
    @Json(name = "place_id") val placeId: Long? = null,
    @Json(name = "lat") val lat: String,
    @Json(name = "lon") val lon: String,
    @Json(name = "class") val osmClass: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "addresstype") val addresstype: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "display_name") val displayName: String = "",
    @Json(name = "namedetails") val namedetails: Map<String, String>? = null,
    @Json(name = "address") val address: NominatimAddress? = null,
)
