package com.example.ui.screens

import com.example.model.FreightPublicAd

/**
 * Maps a list index to the key of the ad at that index.
 */
class FreightSearchItemKey(
    private val key: (FreightPublicAd) -> Any,
    private val items: List<FreightPublicAd>
) : (Int) -> Any {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
