/*
 * Holds one cargo category's stable id, its Burmese and English names and its group, which
 * defaults to ENERGY_OTHER when not given.
 */
package com.example.model

import com.example.localization.AppLanguage

data class FreightCargoCategory(
    val id: String,
    val nameMy: String,
    val nameEn: String,
    val group: FreightCargoGroup = FreightCargoGroup.ENERGY_OTHER
) {
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) nameMy else nameEn
}
