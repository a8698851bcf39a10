/*
 * Reports the held city to the selection callback and then requests dismissal, in that order.
 */
package com.example.ui.components

import com.example.model.City

internal class CityPickerModalSelectCityActionAlt(
  private val onCitySelected: (City) -> Unit,
  private val city: City,
  private val onDismissRequest: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    onCitySelected(city)
    onDismissRequest()
  }
}
