package com.example.ui.screens

/** Default per-item lambda for the My Ads list; yields null for every item. */
internal object FreightMyAdsItemsDefaultKey : (Any?) -> Any? {
    /**
     * Gives null whatever the item, so no item gets a value of its own.
     */
    override fun invoke(p1: Any?): Any? = null
}
