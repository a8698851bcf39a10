/*
 * Gives every index a null content type, though items[index] still throws when the index is out of
 * range.
 */
package com.example.ui.screens

internal class VehicleGalleryItemContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
