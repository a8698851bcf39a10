/*
 * Enumerates the three review states of a payment request, each with a lowercase wire string and
 * English and Burmese labels.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class VehiclePaymentStatus(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
) {
    PENDING(
        wireValue = "pending",
        labelEn = "Pending Verification",
        labelMy = "စစ်ဆေးနေဆဲ",
    ),
    APPROVED(
        wireValue = "approved",
        labelEn = "Approved",
        labelMy = "အတည်ပြုပြီး",
    ),
    REJECTED(
        wireValue = "rejected",
        labelEn = "Rejected",
        labelMy = "ငြင်းပယ်ခံရသည်",
    );

    /**
     * Only BURMESE selects the Burmese label; every other AppLanguage value gets the English one.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn
}
