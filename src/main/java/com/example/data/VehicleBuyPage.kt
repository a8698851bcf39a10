/*
 * Bundles one page of vehicle listings, a more-results flag and the next offset.
 */
package com.example.data

import com.example.model.VehicleListing

data class VehicleBuyPage(
    val items: List<VehicleListing>,
    val hasMore: Boolean,
    val nextOffset: Int
)
