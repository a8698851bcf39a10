/*
 * Chooses how viss are counted: per bag at 30 or 30.75 viss, or directly.
 */
package com.example.model

enum class CalculatorVissSubmode(
    val bagViss: Double?,
    val labelEn: String,
    val labelMy: String
) {
    VISS_30(30.0, "30/Bag", "30/အိတ်"),
    VISS_30_75(30.75, "30.75/Bag", "30.75/အိတ်"),
    /**
     * bagViss is null because there is no per-bag amount.
     */
    DIRECT_VISS(null, "Direct Viss", "ပိဿာတိုက်ရိုက်");

    fun displayName(isBurmese: Boolean): String {
        return if (isBurmese) labelMy else labelEn
    }
}
