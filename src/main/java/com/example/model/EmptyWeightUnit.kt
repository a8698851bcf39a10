/*
 * Lists empty-weight units, each with a wire value and English and Burmese labels.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class EmptyWeightUnit(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String
) {
    TON("ton", "Ton", "တန်"),
    KG("kg", "kg", "ကီလိုဂရမ် (kg)");

    fun displayName(language: AppLanguage): String {
        // Non-Burmese languages get the English label.
        return if (language == AppLanguage.BURMESE) labelMy else labelEn
    }
}
