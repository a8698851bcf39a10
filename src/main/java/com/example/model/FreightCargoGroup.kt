/*
 * Defines four cargo groups that each carry an English and a Burmese label.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class FreightCargoGroup(val labelEn: String, val labelMy: String) {
    AGRI_PRODUCE("Crops & Produce", "စိုက်ပျိုးရေးထွက်ကုန်"),
    FOOD_CONSUMER("Food & Consumer Goods", "စားသောက်ကုန်နှင့် လူသုံးကုန်"),
    CONSTRUCTION_INDUSTRIAL("Construction & Industrial", "ဆောက်လုပ်ရေးနှင့် စက်မှု"),
    ENERGY_OTHER("Fuel, Supplies & Other", "လောင်စာဆီ၊ ပစ္စည်းနှင့် အခြား");

    /**
     * Only BURMESE selects the Burmese label; every other language gets the English one.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn
}
