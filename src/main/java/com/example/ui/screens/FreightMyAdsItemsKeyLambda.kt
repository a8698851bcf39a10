package com.example.ui.screens

internal class FreightMyAdsItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index i, then applies key; an out-of-range i throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
