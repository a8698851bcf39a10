/*
 * Builds the key for each index from key(index, items[index]).
 */
package com.example.ui.screens

internal class VehicleGalleryItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
