/*
 * Holds a trimmed copy of a City's fields for freight records, and converts between City and a map
 * keyed cityId, nameEn, nameMy, regionEn, regionMy, source, lat and lon. fromCity trims the text
 * fields before storing them. fromFirestoreMap rebuilds a snapshot from an untyped value and
 * returns null when the id or either coordinate is missing or not finite. The name checks delegate
 * to CityNameValidator.
 */
package com.example.model

import kotlin.math.abs

/** Immutable snapshot of city fields. */
data class FreightCitySnapshot(
    val cityId: String,
    val nameEn: String,
    val nameMy: String,
    val regionEn: String = "",
    val regionMy: String = "",
    val source: CitySource = CitySource.CATALOG,
    val latitude: Double,
    val longitude: Double
) {
    /**
     * Returns the name in the requested language if it passes CityNameValidator, then the other
     * language, then an empty string. For example, with isBurmese true, an invalid nameMy and a
     * valid nameEn, it returns the trimmed nameEn.
     */
    fun displayName(isBurmese: Boolean): String {
        val primary = if (isBurmese) nameMy else nameEn
        val secondary = if (isBurmese) nameEn else nameMy
        return when {
            CityNameValidator.isAuthenticDisplayName(primary) -> primary.trim()
            CityNameValidator.isAuthenticDisplayName(secondary) -> secondary.trim()
            else -> ""
        }
    }

    /** Coordinates must be finite and lie within Myanmar's bounding box. */
    fun hasValidCoordinates(): Boolean {
        if (abs(latitude) > Double.MAX_VALUE || abs(longitude) > Double.MAX_VALUE) return false
        if (!latitude.isFinite() || !longitude.isFinite()) return false
        // Both bounds are inclusive, so latitude 9.0 or longitude 102.0 passes, while latitude
        // 29.5 fails.
        return latitude in 9.0..29.0 && longitude in 92.0..102.0
    }

    /** True when both the English and the Myanmar name pass validation. */
    fun hasVerifiedBilingualNames(): Boolean =
        CityNameValidator.isAuthenticEnglishName(nameEn) &&
            CityNameValidator.isAuthenticMyanmarName(nameMy)

    /**
     * Blank regions get fixed defaults here, so the City never carries an empty region even when
     * the snapshot does.
     */
    fun toCity(): City = City(
        id = cityId,
        nameEn = nameEn,
        nameMy = nameMy,
        latitude = latitude,
        longitude = longitude,
        regionEn = regionEn.ifBlank { "Myanmar" },
        regionMy = regionMy.ifBlank { "\u1019\u103c\u1014\u103a\u1019\u102c" },
        source = source
    )

    fun toFirestoreMap(): Map<String, Any?> = linkedMapOf(
        "cityId" to cityId,
        "nameEn" to nameEn,
        "nameMy" to nameMy,
        "regionEn" to regionEn,
        "regionMy" to regionMy,
        "source" to source.wireValue,
        "lat" to latitude,
        "lon" to longitude
    )

    companion object {
        fun fromCity(city: City): FreightCitySnapshot {
            return FreightCitySnapshot(
                cityId = city.id.trim(),
                nameEn = city.nameEn.trim(),
                nameMy = city.nameMy.trim(),
                regionEn = city.regionEn.trim(),
                regionMy = city.regionMy.trim(),
                source = city.source,
                latitude = city.latitude,
                longitude = city.longitude
            )
        }

        fun fromFirestoreMap(raw: Any?): FreightCitySnapshot? {
            val map = raw as? Map<*, *> ?: return null
            // A blank or non-string id rejects the whole record, whereas missing names and regions
            // just become empty strings.
            val cityId = (map["cityId"] as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val nameEn = (map["nameEn"] as? String)?.trim().orEmpty()
            val nameMy = (map["nameMy"] as? String)?.trim().orEmpty()
            val regionEn = (map["regionEn"] as? String)?.trim().orEmpty()
            val regionMy = (map["regionMy"] as? String)?.trim().orEmpty()
            // An absent or unrecognised source falls back to CATALOG rather than failing.
            val source = CitySource.fromWireValue(map["source"] as? String) ?: CitySource.CATALOG
            // Any Number is accepted, so Int or Long values are widened to Double.
            val lat = (map["lat"] as? Number)?.toDouble() ?: return null
            val lon = (map["lon"] as? Number)?.toDouble() ?: return null
            if (!lat.isFinite() || !lon.isFinite()) return null
            return FreightCitySnapshot(
                cityId = cityId,
                nameEn = nameEn,
                nameMy = nameMy,
                regionEn = regionEn,
                regionMy = regionMy,
                source = source,
                latitude = lat,
                longitude = lon
            )
        }
    }
}
