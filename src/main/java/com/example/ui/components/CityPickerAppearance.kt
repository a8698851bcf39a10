package com.example.ui.components

/** Visual variants of the city picker: calculator vs freight. */
enum class CityPickerAppearance { CALCULATOR_LOCKED, FREIGHT_LIGHT }
