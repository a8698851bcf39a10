/*
 * Lists trailer body types, each with a serialized string value and an English and a Burmese
 * label. The wire value is the form sent over the network or stored, so it must stay stable even
 * if entry names or labels change. displayName picks a label by language for display. Every
 * Burmese label repeats the English name with the native term in parentheses, so users who read
 * either language can see it.
 */
package com.example.model

import com.example.localization.AppLanguage

/**
 * wireValue is lowercase snake_case and is not always derived from the entry name.
 */
enum class TrailerType(
    val wireValue: String,
    val labelEn: String,
    val labelMy: String
) {
    SEMI_CARGO(
        wireValue = "semi_cargo",
        labelEn = "Semi Cargo Trailer",
        labelMy = "Semi Cargo Trailer (ကုန်တင်နောက်တွဲ)"
    ),
    CONTAINER(
        wireValue = "container",
        labelEn = "Container Trailer",
        labelMy = "Container Trailer (ကွန်တိန်နာတွဲ)"
    ),
    FLATBED(
        wireValue = "flatbed",
        labelEn = "Flatbed Trailer",
        labelMy = "Flatbed Trailer (ကြမ်းပြင်ညီတွဲ)"
    ),
    OIL_TANKER(
        wireValue = "oil_tanker",
        labelEn = "Oil Tanker Trailer",
        labelMy = "Oil Tanker Trailer (ဆီသယ်တွဲ)"
    ),
    TANKER(
        wireValue = "tanker",
        labelEn = "Tanker Trailer",
        labelMy = "Tanker Trailer (တိုင်ကီတွဲ)"
    ),
    CEMENT_BULKER(
        wireValue = "cement_bulker",
        labelEn = "Cement Bulker Trailer",
        labelMy = "Cement Bulker Trailer (ဘိလပ်မြေမှုန့်သယ်တွဲ)"
    ),
    LOWBED(
        wireValue = "lowbed",
        labelEn = "Lowbed Trailer",
        labelMy = "Lowbed Trailer (အနိမ့်တွဲ)"
    ),
    CAR_CARRIER(
        wireValue = "car_carrier",
        labelEn = "Car Carrier Trailer",
        labelMy = "Car Carrier Trailer (ကားတင်တွဲ)"
    ),
    SIDEWALL(
        wireValue = "sidewall",
        labelEn = "Sidewall Trailer",
        labelMy = "Sidewall Trailer (ဘေးဘောင်ပါတွဲ)"
    ),
    DUMP_TIPPER(
        wireValue = "dump_tipper",
        labelEn = "Dump / Tipper Trailer",
        labelMy = "Dump / Tipper Trailer (မြေသယ်/ကော်တွဲ)"
    ),
    CURTAIN_SIDE(
        wireValue = "curtain_side",
        labelEn = "Curtain Side Trailer",
        labelMy = "Curtain Side Trailer (ဘေးကာလိပ်တွဲ)"
    ),
    /**
     * The wire value here is "refrigerated_reefer", not "reefer", so code must not build wire
     * values from the entry name.
     */
    REEFER(
        wireValue = "refrigerated_reefer",
        labelEn = "Refrigerated / Reefer Trailer",
        labelMy = "Refrigerated / Reefer Trailer (အအေးခန်းတွဲ)"
    ),
    LIVESTOCK(
        wireValue = "livestock",
        labelEn = "Livestock Trailer",
        labelMy = "Livestock Trailer (တိရစ္ဆာန်သယ်တွဲ)"
    );

    /**
     * Only BURMESE selects labelMy; every other language, including any added later, falls back to
     * the English label.
     */
    fun displayName(language: AppLanguage): String {
        return if (language == AppLanguage.BURMESE) labelMy else labelEn
    }
}
