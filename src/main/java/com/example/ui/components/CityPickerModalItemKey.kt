/*
 * Maps a lazy-list index to the key of the city at that index; the key may be null.
 */
package com.example.ui.components

import com.example.model.City

internal class CityPickerModalItemKey(
  private val key: (City) -> String?,
  private val items: List<City>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
