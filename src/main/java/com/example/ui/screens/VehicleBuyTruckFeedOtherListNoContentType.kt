package com.example.ui.screens

/**
 * Yields null whatever the item, meaning no content type is supplied.
 */
internal object VehicleBuyTruckFeedOtherListNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
