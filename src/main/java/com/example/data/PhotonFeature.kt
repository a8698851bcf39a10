/*
 * Moshi models for a Photon GeoJSON reply: the response holds features, and each feature pairs a
 * point geometry with OSM properties. The feature list and every property default to null, and
 * coordinates default to an empty list. geometry and properties have no default.
 */
package com.example.data

import com.squareup.moshi.Json

data class PhotonResponse(
    @Json(name = "features") val features: List<PhotonFeature>? = null,
)

data class PhotonFeature(
    @Json(name = "geometry") val geometry: PhotonGeometry,
    @Json(name = "properties") val properties: PhotonProperties,
)

/** GeoJSON point: coordinates are [longitude, latitude]. */
data class PhotonGeometry(
    @Json(name = "coordinates") val coordinates: List<Double> = emptyList(),
)

data class PhotonProperties(
    @Json(name = "name") val name: String? = null,
    @Json(name = "country") val country: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "city") val city: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "osm_key") val osmKey: String? = null,
    @Json(name = "osm_type") val osmType: String? = null,
    @Json(name = "osm_id") val osmId: Long? = null,
)
