/*
 * Holds one count per paid tier (bump, featured, top spot), each zero unless given.
 */
package com.example.model

data class VehiclePaidTierCounts(
    val bumpCount: Int = 0,
    val featuredCount: Int = 0,
    val topSpotCount: Int = 0,
)
