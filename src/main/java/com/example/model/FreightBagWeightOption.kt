/*
 * Lists selectable bag weights, each pairing a BagWeightUnit with a numeric amount and bilingual
 * labels. Each entry converts one-to-one into a CalculatorBagWeightOption, and fromWire matches an
 * incoming unit name and weight back to an entry.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class FreightBagWeightOption(
    val weightUnit: BagWeightUnit,
    val weightValue: Double,
    val labelEn: String,
    val labelMy: String
) {
    KG_25(BagWeightUnit.KG, 25.0, "25 kg", "25 kg"),
    KG_50(BagWeightUnit.KG, 50.0, "50 kg", "50 kg"),
    VISS_30(BagWeightUnit.VISS, 30.0, "30 Viss", "30 ပိဿာ"),
    VISS_30_75(BagWeightUnit.VISS, 30.75, "30.75 Viss", "30.75 ပိဿာ");

    fun displayName(isBurmese: Boolean): String =
        if (isBurmese) labelMy else labelEn

    /**
     * Delegates to the Boolean overload, so only BURMESE gets the Burmese label.
     */
    fun displayName(language: AppLanguage): String =
        displayName(language == AppLanguage.BURMESE)

    /**
     * The when is exhaustive, so adding an entry without a mapping here will not compile.
     */
    fun toCalculatorBagWeightOption(): CalculatorBagWeightOption = when (this) {
        KG_25 -> CalculatorBagWeightOption.KG_25
        KG_50 -> CalculatorBagWeightOption.KG_50
        VISS_30 -> CalculatorBagWeightOption.VISS_30
        VISS_30_75 -> CalculatorBagWeightOption.VISS_30_75
    }

    companion object {
        /** Matches unit name and weight (within a small tolerance); null for missing, non-finite or non-positive input. */
        fun fromWire(unit: String?, value: Double?): FreightBagWeightOption? {
            val u = unit?.trim()?.uppercase() ?: return null
            val v = value ?: return null
            if (!v.isFinite() || v <= 0) return null
            // For example, " viss " with 30.75 matches VISS_30_75, while "kg" with 30.0 returns
            // null because no kg entry has that weight.
            return entries.find { it.weightUnit.name == u && kotlin.math.abs(it.weightValue - v) < 1e-6 }
        }
    }
}
