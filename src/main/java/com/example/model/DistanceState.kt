/*
 * Models a distance lookup as idle, loading, a kilometre result with source attribution and
 * optional route stops, or unavailable with English and Burmese messages.
 */
package com.example.model

sealed interface DistanceState {
    data object Idle : DistanceState
    data object Loading : DistanceState
    data class Success(
        val distanceKm: Double,
        val sourceAttribution: String,
        val isDynamic: Boolean,
        val routeVia: List<String> = emptyList()
    ) : DistanceState
    data class Unavailable(val englishMessage: String, val burmeseMessage: String) : DistanceState
}
