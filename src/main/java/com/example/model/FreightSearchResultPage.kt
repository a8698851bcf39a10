/*
 * Holds search matches with their count and a millisecond time window.
 */
package com.example.model

data class FreightSearchResultPage(
    val matchingCount: Int,
    val allMatchingAds: List<FreightPublicAd>,
    val windowStartMillis: Long,
    val windowEndMillis: Long
)
