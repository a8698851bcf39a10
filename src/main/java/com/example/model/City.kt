package com.example.model

/**
 * English + Myanmar city data model.
 */
data class City(
    val id: String,
    val nameEn: String,
    val nameMy: String,
    val latitude: Double,
    val longitude: Double,
    val regionEn: String,
    val regionMy: String,
    val elevationMeters: Int? = null,
    val source: CitySource = CitySource.CATALOG
) {
    /** The catalogue's form: id, name, nameBurmese, latitude, longitude, state, stateBurmese, altitude. */
    constructor(
        id: String, name: String, nameBurmese: String, latitude: Double, longitude: Double,
        state: String, stateBurmese: String, altitude: Int
    ) : this(id, name, nameBurmese, latitude, longitude, state, stateBurmese, elevationMeters = altitude)

    /** Checks that the coordinates are finite and lie within Myanmar's bounds. */
    fun hasValidCoordinates(): Boolean {
        // Bounds are inclusive: latitude 9.0 to 29.0, longitude 92.0 to 102.0.
        return latitude.isFinite() && longitude.isFinite() &&
                latitude in 9.0..29.0 && longitude in 92.0..102.0
    }

    fun hasVerifiedEnglishName(): Boolean = CityNameValidator.isAuthenticEnglishName(nameEn)

    fun hasVerifiedMyanmarName(): Boolean = CityNameValidator.isAuthenticMyanmarName(nameMy)

    /**
     * True only when each name is in its own script, so a Latin nameMy fails.
     */
    fun hasVerifiedBilingualNames(): Boolean = hasVerifiedEnglishName() && hasVerifiedMyanmarName()

    /**
     * Returns the city name matching the active language,
     * with a fallback to the other language if it's missing or technical.
     * Prevents technical OSM IDs (like "osm_1620126967") from ever being shown.
     */
    fun getDisplayName(isBurmese: Boolean): String {
        val primary = if (isBurmese) nameMy else nameEn
        val secondary = if (isBurmese) nameEn else nameMy

        if (CityNameValidator.isAuthenticDisplayName(primary)) {
            return primary.trim()
        }
        if (CityNameValidator.isAuthenticDisplayName(secondary)) {
            return secondary.trim()
        }
        // Empty when neither name is a readable place name, e.g. both blank or OSM ids.
        return ""
    }

    /**
     * Same as the display name; no shortening is applied.
     */
    fun getShortName(isBurmese: Boolean): String = getDisplayName(isBurmese)
}
