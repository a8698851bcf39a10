package com.example.ui.screens

/**
 * Ignores its argument and always returns null, whatever the item.
 */
private object VehicleMyAdsDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
