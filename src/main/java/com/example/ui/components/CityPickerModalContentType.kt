/*
 * Maps a lazy-list index to the content type of the city at that index.
 */
package com.example.ui.components

import com.example.model.City

internal class CityPickerModalContentType(
  private val contentType: (City) -> Any?,
  private val items: List<City>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
