/*
 * Turns a per-item content-type function into an index-based lookup by reading items[index].
 */
package com.example.ui.screens

internal class VehicleBuyTruckFeedOtherListContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
