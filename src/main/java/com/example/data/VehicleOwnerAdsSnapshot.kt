/*
 * Holds a list of vehicle listings plus one upload attempt that may be null.
 */
package com.example.data

import com.example.model.VehicleListing
import com.example.model.VehicleUploadAttempt

data class VehicleOwnerAdsSnapshot(
    val myListings: List<VehicleListing>,
    val incompleteAttempt: VehicleUploadAttempt?,
)
