package com.example.ui.screens

/**
 * Returns null for every item, so no key is supplied.
 */
internal object VehicleBuyTruckFeedNoKey5 : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
