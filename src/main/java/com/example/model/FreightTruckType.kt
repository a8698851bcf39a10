/*
 * Maps truck types between wire strings, English or Burmese labels and short badges, picking the
 * Burmese label only for AppLanguage.BURMESE.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class FreightTruckType(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
    val shortBadge: String
) {
    TWELVE_WHEEL(wireValue = "12_WHEEL", labelEn = "12-Wheel", labelMy = "၁၂ ဘီး", shortBadge = "12W"),
    TWENTY_TWO_WHEEL(wireValue = "22_WHEEL", labelEn = "22-Wheel", labelMy = "၂၂ ဘီး", shortBadge = "22W");

    fun displayName(language: AppLanguage): String {
        return if (language == AppLanguage.BURMESE) labelMy else labelEn
    }

    companion object {
        /**
         * Trims the input before comparing, so " 22_WHEEL " finds TWENTY_TWO_WHEEL; null or
         * unknown values give null.
         */
        fun fromWireValue(value: String?): FreightTruckType? {
            return entries.firstOrNull { it.wireValue == value?.trim() }
        }
    }
}
