/*
 * Turns a per-item key function into an index-based lookup of items[index].
 */
package com.example.ui.screens

internal class VehicleBuyTruckFeedMainListKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
