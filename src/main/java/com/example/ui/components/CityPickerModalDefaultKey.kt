/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.ui.components

internal object CityPickerModalDefaultKey : (Any?) -> Nothing? {
  override fun invoke(index: Any?): Nothing? = null
}
