/*
 * Lists the three pricing bases, each with a display label.
 */
package com.example.model

enum class CalculatorPricingMode(val label: String) {
    TON("Ton"),
    VISS("Viss"),
    BAG("Bag")
}
