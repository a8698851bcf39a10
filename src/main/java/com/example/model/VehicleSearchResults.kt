/*
 * Bundles matching listings, other available listings and a separately stored match count.
 */
package com.example.model

data class VehicleSearchResults(
    val matches: List<VehicleListing> = emptyList(),
    val otherAvailableVehicles: List<VehicleListing> = emptyList(),
    val matchCount: Int = 0
)
