/*
 * Defines new or used vehicle condition, each with a wire value and English and Burmese labels.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class VehicleCondition(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
) {
    NEW(
        wireValue = "new",
        labelEn = "New",
        labelMy = "အသစ်",
    ),
    USED(
        wireValue = "used",
        labelEn = "Used",
        labelMy = "တပတ်ရစ် (အသုံးပြုပြီး)",
    );

    /**
     * Non-Burmese languages get the English label.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn
}
