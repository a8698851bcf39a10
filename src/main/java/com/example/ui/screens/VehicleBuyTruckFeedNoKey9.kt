package com.example.ui.screens

/**
 * Yields null whatever the item, meaning no key is supplied.
 */
internal object VehicleBuyTruckFeedNoKey9 : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
