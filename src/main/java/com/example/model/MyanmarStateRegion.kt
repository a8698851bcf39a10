/*
 * Lists Myanmar states and regions, each with a lowercase id and English and Burmese names. It
 * picks the name that matches an app language and looks an entry up by its id.
 */
package com.example.model

import com.example.localization.AppLanguage

/**
 * States and regions of Myanmar.
 */
enum class MyanmarStateRegion(val id: String, val nameEn: String, val nameMy: String) {
    YANGON("yangon", "Yangon Region", "ရန်ကုန်တိုင်းဒေသကြီး"),
    MANDALAY("mandalay", "Mandalay Region", "မန္တလေးတိုင်းဒေသကြီး"),
    /**
     * Unlike the other entries, this English name has no Region or State suffix.
     */
    NAYPYIDAW("naypyidaw", "Naypyidaw", "နေပြည်တော်"),
    BAGO("bago", "Bago Region", "ပဲခူးတိုင်းဒေသကြီး"),
    AYEYARWADY("ayeyarwady", "Ayeyarwady Region", "ဧရာဝတီတိုင်းဒေသကြီး"),
    MAGWAY("magway", "Magway Region", "မကွေးတိုင်းဒေသကြီး"),
    SAGAING("sagaing", "Sagaing Region", "စစ်ကိုင်းတိုင်းဒေသကြီး"),
    TANINTHARYI("tanintharyi", "Tanintharyi Region", "တနင်္သာရီတိုင်းဒေသကြီး"),
    KACHIN("kachin", "Kachin State", "ကချင်ပြည်နယ်"),
    KAYAH("kayah", "Kayah State", "ကယားပြည်နယ်"),
    KAYIN("kayin", "Kayin State", "ကရင်ပြည်နယ်"),
    CHIN("chin", "Chin State", "ချင်းပြည်နယ်"),
    MON("mon", "Mon State", "မွန်ပြည်နယ်"),
    RAKHINE("rakhine", "Rakhine State", "ရခိုင်ပြည်နယ်"),
    SHAN("shan", "Shan State", "ရှမ်းပြည်နယ်");

    /**
     * Any language other than BURMESE gets the English name.
     */
    fun displayName(language: AppLanguage): String {
        return if (language == AppLanguage.BURMESE) nameMy else nameEn
    }

    companion object {
        fun fromId(id: String?): MyanmarStateRegion? {
            // The input is trimmed and lowercased before matching, so " Yangon " finds YANGON. A
            // null or unknown id returns null.
            return entries.find { it.id == id?.trim()?.lowercase() }
        }
    }
}
