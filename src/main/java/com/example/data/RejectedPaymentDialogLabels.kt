/*
 * Supplies the rejected-payment dialog's title, reason heading and close and view-details button
 * labels in Burmese or English, picked by a when over AppLanguage.
 */
package com.example.data

import com.example.localization.AppLanguage

object RejectedPaymentDialogLabels {
    /**
     * No when here has an else branch, so adding an AppLanguage value breaks compilation until
     * every function gets a label for it.
     */
    fun title(language: AppLanguage): String =
        when (language) {
            AppLanguage.BURMESE -> "ငွေပေးချေမှု ပယ်ချခံရသည်"
            AppLanguage.ENGLISH -> "Payment Rejected"
        }

    fun reasonHeading(language: AppLanguage): String =
        when (language) {
            AppLanguage.BURMESE -> "ပယ်ချရသည့် အကြောင်းရင်း"
            AppLanguage.ENGLISH -> "Rejection Reason"
        }

    fun closeButton(language: AppLanguage): String =
        when (language) {
            AppLanguage.BURMESE -> "ပိတ်မည်"
            AppLanguage.ENGLISH -> "Close"
        }

    fun viewDetailsButton(language: AppLanguage): String =
        when (language) {
            AppLanguage.BURMESE -> "အသေးစိတ်ကြည့်ရန်"
            AppLanguage.ENGLISH -> "View Details"
        }
}
