/*
 * Gearbox choices, each with its stored lowercase string and English and Burmese labels.
 * fromWireValue trims and lowercases before matching, returns null for null or unknown text, and
 * still accepts the legacy review option that SELL_FORM_OPTIONS leaves out.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class VehicleGearbox(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
    /** True for the legacy option, which is left out of SELL_FORM_OPTIONS. */
    val needsOwnerReview: Boolean = false,
) {
    MANUAL("manual", "Manual", "Manual"),
    AUTOMATIC("automatic", "Automatic", "Automatic"),
    ESCORT("escort", "Escort", "Escort"),
    THIRD_OPTION_REVIEW(
        "other_pending_review",
        "Other (Legacy Record)",
        "အခြား (မှတ်တမ်းဟောင်း)",
        needsOwnerReview = true,
    ),
    ;

    /**
     * Any language other than BURMESE gets the English label.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn

    companion object {
        val SELL_FORM_OPTIONS: List<VehicleGearbox> = listOf(MANUAL, AUTOMATIC, ESCORT)

        fun fromWireValue(value: String?): VehicleGearbox? {
            // Example: " Manual " normalizes to "manual" and maps to MANUAL.
            val normalized = value?.trim()?.lowercase() ?: return null
            return when (normalized) {
                MANUAL.wireValue -> MANUAL
                AUTOMATIC.wireValue -> AUTOMATIC
                ESCORT.wireValue -> ESCORT
                THIRD_OPTION_REVIEW.wireValue -> THIRD_OPTION_REVIEW
                else -> null
            }
        }
    }
}
