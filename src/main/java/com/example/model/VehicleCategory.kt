/*
 * Lists the vehicle categories, each with a lowercase wire value plus English and Burmese labels
 * and spec hints; callers pick text by AppLanguage and parse stored values back with
 * fromWireValue.
 */
package com.example.model

import com.example.localization.AppLanguage
import java.util.Locale

/**
 * Each wireValue must stay unique, since fromWireValue returns the first entry that matches.
 */
enum class VehicleCategory(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String,
    val shortSpecHintEn: String,
    val shortSpecHintMy: String,
) {
    LIGHT_TRUCK(
        wireValue = "light_truck",
        labelEn = "Light Truck",
        labelMy = "အပေါ့စားကား",
        shortSpecHintEn = "Up to 16 ft / under 3 tons",
        shortSpecHintMy = "၁၆ ပေအထိ / ၃ တန်အောက်",
    ),
    HEAVY_TRUCK(
        wireValue = "heavy_truck",
        labelEn = "Heavy Truck",
        labelMy = "အကြီးစားကား",
        shortSpecHintEn = "6W, 8W, 10W, 12W, 14W",
        shortSpecHintMy = "၆ ဘီး - ၁၄ ဘီး",
    ),
    TRACTOR_TRAILER_SET(
        wireValue = "tractor_trailer_set",
        labelEn = "Tractor + Trailer",
        labelMy = "ခေါင်း+နောက်တွဲ",
        shortSpecHintEn = "Complete Set",
        shortSpecHintMy = "တွဲဆက်အစုံ",
    ),
    TRACTOR_UNIT(
        wireValue = "tractor_unit",
        labelEn = "Tractor Unit",
        labelMy = "ခေါင်းတွဲသီးသန့်",
        shortSpecHintEn = "Prime Mover Head",
        shortSpecHintMy = "ခေါင်းတွဲသီးသန့်",
    ),
    TRAILER(
        wireValue = "trailer",
        labelEn = "Trailer",
        labelMy = "နောက်တွဲသီးသန့်",
        shortSpecHintEn = "No engine / trailer unit",
        shortSpecHintMy = "နောက်တွဲသီးသန့်",
    ),
    TRANSPORTER(
        wireValue = "transporter",
        labelEn = "Transporter",
        labelMy = "ကားသယ်ယာဉ်",
        shortSpecHintEn = "Vehicle carrier truck",
        shortSpecHintMy = "ထရန်စပိုတာ",
    );

    /**
     * Only TRAILER counts; TRACTOR_TRAILER_SET is a separate entry and returns false.
     */
    val isTrailerOnly: Boolean
        get() = this == TRAILER

    /**
     * Any language other than BURMESE gets the English label, and hint follows the same rule.
     */
    fun displayName(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) labelMy else labelEn

    fun hint(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) shortSpecHintMy else shortSpecHintEn

    companion object {
        /**
         * Input is trimmed and lowercased with Locale.ROOT before matching, so " Heavy_Truck "
         * resolves to HEAVY_TRUCK; null or unknown text yields null.
         */
        fun fromWireValue(value: String?): VehicleCategory? =
            entries.firstOrNull { it.wireValue == value?.trim()?.lowercase(Locale.ROOT) }
    }
}
