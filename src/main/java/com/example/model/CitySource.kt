/*
 * Maps incoming source strings to enum entries, ignoring surrounding whitespace and letter case.
 */
package com.example.model

enum class CitySource(val wireValue: String) {
    CATALOG("catalog"),
    NOMINATIM("nominatim"),
    PHOTON("photon");

    companion object {
        fun fromWireValue(value: String?): CitySource? {
            val normalized = value?.trim()?.lowercase()
            // Null or unmatched input yields null.
            return entries.firstOrNull { it.wireValue == normalized }
        }
    }
}
