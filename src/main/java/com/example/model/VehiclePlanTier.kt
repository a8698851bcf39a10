/*
 * Defines the plan tiers, each bundling a lowercase wire string, English and Burmese labels, a
 * badge label, a price in MMK, a rank weight and localized duration summaries. FREE is the only
 * unpaid tier, priced at zero, and weights rise from 1 for FREE to 4 for TOP_SPOT. Callers read
 * localized text through displayName and durationSummary and turn stored strings back into tiers
 * with fromWireValue.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class VehiclePlanTier(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
    val badgeLabel: String,
    val priceMmk: Long,
    val rankWeight: Int,
    val isPaid: Boolean,
    val durationSummaryEn: String,
    val durationSummaryMy: String,
) {
    FREE(
        wireValue = "free",
        labelEn = "Free",
        labelMy = "အခမဲ့ (Free)",
        badgeLabel = "Free",
        priceMmk = 0L,
        rankWeight = 1,
        isPaid = false,
        durationSummaryEn = "3 calendar months",
        durationSummaryMy = "၃ ပြက္ခဒိန်လ",
    ),
    BUMP(
        wireValue = "bump",
        labelEn = "Bump",
        labelMy = "Bump အဆင့်",
        badgeLabel = "Bump",
        priceMmk = 9000,
        rankWeight = 2,
        isPaid = true,
        durationSummaryEn = "10 days per block (max 6 blocks + 30d Free)",
        durationSummaryMy = "၁၀ ရက် (အများဆုံး ၆ ကြိမ် + နောက်ဆက်တွဲ အခမဲ့ ရက် ၃၀)",
    ),
    FEATURED(
        wireValue = "featured",
        labelEn = "Featured",
        labelMy = "Featured အဆင့်",
        badgeLabel = "Featured",
        priceMmk = 50000,
        rankWeight = 3,
        isPaid = true,
        durationSummaryEn = "1 calendar month (max 2 paid + 1 Free month)",
        durationSummaryMy = "၁ ပြက္ခဒိန်လ (အများဆုံး ၂ လ + နောက်ဆက်တွဲ အခမဲ့ ၁ လ)",
    ),
    TOP_SPOT(
        wireValue = "top_spot",
        labelEn = "Top Spot",
        labelMy = "Top Spot အဆင့်",
        badgeLabel = "Top Spot",
        priceMmk = 100000,
        rankWeight = 4,
        isPaid = true,
        durationSummaryEn = "1 calendar month (max 2 paid + 1 Free month)",
        durationSummaryMy = "၁ ပြက္ခဒိန်လ (အများဆုံး ၂ လ + နောက်ဆက်တွဲ အခမဲ့ ၁ လ)",
    );

    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn

    /**
     * Follows the same rule as displayName: BURMESE gets the Burmese summary, and any other
     * language gets the English one.
     */
    fun durationSummary(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) durationSummaryMy else durationSummaryEn

    companion object {
        /**
         * Holds only the paid tiers, sorted by descending rankWeight (4, 3, 2), and leaves out
         * FREE.
         */
        val PREMIUM_HOME_ORDER = listOf(TOP_SPOT, FEATURED, BUMP)

        /**
         * Trims and lowercases the input before matching, so " Top_Spot " becomes "top_spot" and
         * yields TOP_SPOT. A null input or an unknown string returns null, because no wireValue is
         * null.
         */
        fun fromWireValue(value: String?): VehiclePlanTier? {
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.wireValue == normalized }
        }
    }

}
