/*
 * Preset bag weights, each pairing a unit and amount with English and Myanmar labels, plus OTHER.
 */
package com.example.model

/**
 * Bag weight choices with English and Myanmar labels.
 */
enum class CalculatorBagWeightOption(
    val weightUnit: BagWeightUnit?,
    val weightValue: Double?,
    val labelEn: String,
    val labelMy: String
) {
    KG_25(BagWeightUnit.KG, 25.0, "25 kg", "25 kg"),
    KG_50(BagWeightUnit.KG, 50.0, "50 kg", "50 kg"),
    VISS_30(BagWeightUnit.VISS, 30.0, "30 Viss", "30 ပိဿာ"),
    VISS_30_75(BagWeightUnit.VISS, 30.75, "30.75 Viss", "30.75 ပိဿာ"),
    /**
     * Unit and value are both null here, so any reader of them must handle null.
     */
    OTHER(null, null, "Other", "အခြား");

    /**
     * Returns labelMy when isBurmese is true; otherwise returns labelEn.
     */
    fun displayName(isBurmese: Boolean): String {
        return if (isBurmese) labelMy else labelEn
    }
}
