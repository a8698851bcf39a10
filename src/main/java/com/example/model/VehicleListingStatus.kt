/*
 * Listing states, each with its stored string plus English and Burmese labels.
 */
package com.example.model

import com.example.localization.AppLanguage

/** Wire values and labels for listing states. */
enum class VehicleListingStatus(val wireValue: String, val labelEn: String, val labelMy: String) {
    ACTIVE("active", "Active", "တင်ထားဆဲ"),
    HIDDEN("hidden", "Hidden", "ဝှက်ထားသည်"),
    SOLD("sold", "Sold", "ရောင်းပြီး"),
    PENDING_APPROVAL("pending_approval", "Pending Approval", "စစ်ဆေးနေဆဲ"),
    REJECTED("rejected", "Rejected", "ငြင်းပယ်ခံရသည်"),
    UPLOAD_INCOMPLETE("upload_incomplete", "Upload Incomplete", "တင်ခြင်းမပြီးပြတ်သေးပါ"),
    EXPIRED("expired", "Expired", "သက်တမ်းကုန်ဆုံး"),
    /**
     * Wire value and English label differ here: purged_abandoned displays as Cleaned Up.
     */
    PURGED_ABANDONED("purged_abandoned", "Cleaned Up", "ဖျက်သိမ်းပြီး"),
    ;

    /**
     * Any language other than BURMESE gets the English label.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn
}
