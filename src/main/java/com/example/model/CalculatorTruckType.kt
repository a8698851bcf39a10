/*
 * Truck kinds, each with a short label and a gross reference weight in kg.
 */
package com.example.model

enum class CalculatorTruckType(val shortLabel: String, val grossReferenceKg: Long) {
    EIGHTEEN_WHEEL("18W", 48_900),
    TWENTY_TWO_WHEEL("22W", 51_400)
}
