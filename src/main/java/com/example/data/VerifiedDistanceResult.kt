/*
 * Holds a distance in kilometres, a text describing its source, and a via list that defaults to
 * empty.
 */
package com.example.data

data class VerifiedDistanceResult(
    val distanceKm: Double,
    val sourceDescription: String,
    val routeVia: List<String> = emptyList(),
)
