package com.example.ui.screens

/**
 * Returns null for every item, so no content type is supplied.
 */
internal object VehicleBuyTruckFeedMainListNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
