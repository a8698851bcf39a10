/*
 * Click action that hands its city to the selection callback and then calls dismiss, in that
 * order.
 */
package com.example.ui.components

import com.example.model.City

internal class CityPickerModalSelectCityAction(
  private val onCitySelected: (City) -> Unit,
  private val city: City,
  private val onDismissRequest: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    onCitySelected(city)
    onDismissRequest()
  }
}
