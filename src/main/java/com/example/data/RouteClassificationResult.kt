/*
 * Pairs a RouteClassification with a verified flag and two explanation strings.
 */
package com.example.data

import com.example.model.RouteClassification

data class RouteClassificationResult(
    val classification: RouteClassification,
    val isVerified: Boolean,
    val explanationEn: String,
    val explanationMy: String
)
