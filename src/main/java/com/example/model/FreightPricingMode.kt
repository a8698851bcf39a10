/*
 * Defines the four freight pricing modes, each with a wire string plus English and Burmese labels
 * and units. The display helpers return the Burmese text only for AppLanguage.BURMESE and the
 * English text for any other language.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class FreightPricingMode(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
    val unitEn: String,
    val unitMy: String,
) {
    PER_TON(
        wireValue = "PER_TON",
        labelEn = "Per Ton",
        labelMy = "တစ်တန်",
        unitEn = "MMK / Ton",
        unitMy = "ကျပ် / တန်",
    ),
    PER_VISS(
        wireValue = "PER_VISS",
        labelEn = "Per Viss",
        labelMy = "တစ်ပိဿာ",
        unitEn = "MMK / Viss",
        unitMy = "ကျပ် / ပိဿာ",
    ),
    PER_BAG(
        wireValue = "PER_BAG",
        labelEn = "Per Bag",
        labelMy = "တစ်အိတ်",
        unitEn = "MMK / Bag",
        unitMy = "ကျပ် / အိတ်",
    ),
    WHOLE_TRIP(
        wireValue = "WHOLE_TRIP",
        labelEn = "Whole Trip",
        labelMy = "စီးပြတ်",
        unitEn = "MMK / Trip",
        unitMy = "ကျပ် / စီးပြတ်",
    );

    fun displayName(language: AppLanguage): String {
        return if (language == AppLanguage.BURMESE) labelMy else labelEn
    }

    fun unitLabel(language: AppLanguage): String {
        return if (language == AppLanguage.BURMESE) unitMy else unitEn
    }

    companion object {
        /**
         * Trims the input, then matches wireValue exactly and case-sensitively: " PER_BAG " gives
         * PER_BAG, while "per_bag", unknown text or null gives null.
         */
        fun fromWireValue(value: String?): FreightPricingMode? {
            return entries.firstOrNull { it.wireValue == value?.trim() }
        }
    }
}
