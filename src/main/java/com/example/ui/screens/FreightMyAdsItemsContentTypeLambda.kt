package com.example.ui.screens

internal class FreightMyAdsItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index i, then applies contentType; an out-of-range i throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
