/*
 * Holds one page of public freight ads plus its paging position.
 */
package com.example.model

data class FreightPublicPage(
    val items: List<FreightPublicAd>,
    val hasMore: Boolean,
    val lastPostedAtMillis: Long?,
    val cursorToken: String? = null
)
