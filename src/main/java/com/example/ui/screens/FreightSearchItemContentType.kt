package com.example.ui.screens

import com.example.model.FreightPublicAd

/**
 * Maps a list index to the content type of that ad, which may be null.
 */
class FreightSearchItemContentType(
    private val contentType: (FreightPublicAd) -> Any?,
    private val items: List<FreightPublicAd>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
