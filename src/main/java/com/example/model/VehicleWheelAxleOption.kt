/*
 * One wheel or axle choice; only trailer options set an axle count.
 */
package com.example.model

data class VehicleWheelAxleOption(
    val label: String,
    val applicableCategories: Set<VehicleCategory>,
    val trailerAxleCount: TrailerAxleCount? = null
)
