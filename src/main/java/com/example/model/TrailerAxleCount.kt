/*
 * Lists supported trailer axle counts and builds their labels for each language.
 */
package com.example.model

import com.example.localization.AppLanguage

enum class TrailerAxleCount(val count: Int) {
    TWO(2),
    THREE(3),
    FOUR(4);

    fun label(language: AppLanguage): String {
        // For Burmese the English label follows in parentheses; other languages get only the
        // English form, e.g. THREE gives "3 Axles".
        return if (language == AppLanguage.BURMESE) {
            "$count ဝင်ရိုး ($count Axles)"
        } else {
            "$count Axles"
        }
    }
}
