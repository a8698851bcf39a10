/*
 * Turns a license expiry timestamp into a LicenseRemainingDisplay: a remaining-time label in
 * English or Burmese, the expiry date, and expired and expiring-soon flags. The nowMillis argument
 * lets a caller fix the current time, for example in tests.
 */
package com.example.model

import com.example.localization.AppLanguage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LicenseExpiryFormatter {
    
    private const val MILLIS_PER_HOUR = 60L * 60L * 1000L
    private const val MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR

    fun format(expiresAtMillis: Long?, language: AppLanguage, nowMillis: Long = System.currentTimeMillis()): LicenseRemainingDisplay? {
        // A null or non-positive expiry means there is nothing to show, so the result is null.
        if (expiresAtMillis == null || expiresAtMillis <= 0L) return null
        
        val isBurmese = language == AppLanguage.BURMESE
        // The expiry date is always formatted in English, whatever the app language
        val format = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)
        val formattedDate = format.format(Date(expiresAtMillis))
        
        val diff = expiresAtMillis - nowMillis
        
        // A difference of zero or below counts as expired, and isExpiringSoon is set as well.
        if (diff <= 0L) {
            val expiredText = if (isBurmese) "သက်တမ်းကုန်ဆုံးပါပြီ" else "Expired / Inactive"
            return LicenseRemainingDisplay(
                remainingText = expiredText,
                formattedExpiryDate = formattedDate,
                isExpired = true,
                isExpiringSoon = true
            )
        }
        
        // Under one day, hours are truncated: 90 minutes left gives 1 Hour, and anything under 60
        // minutes gives the less-than-one-hour text.
        return if (diff < MILLIS_PER_DAY) {
            val hours = diff / MILLIS_PER_HOUR
            val remaining = if (hours < 1L) {
                if (isBurmese) "1 နာရီအောက်" else "Less than 1 Hour"
            } else {
                // The Burmese text has no singular or plural forms.
                if (isBurmese) "$hours နာရီ" else if (hours == 1L) "1 Hour" else "$hours Hours"
            }
            LicenseRemainingDisplay(
                remainingText = remaining,
                formattedExpiryDate = formattedDate,
                isExpired = false,
                isExpiringSoon = true
            )
        } else {
            // Days are truncated too: 2 days 23 hours left gives 2 Days.
            val days = diff / MILLIS_PER_DAY
            val remaining = if (isBurmese) "$days ရက်" else if (days == 1L) "1 Day" else "$days Days"
            // Three days and 23 hours left still gives days of 3, so it is flagged as soon.
            val soon = days <= 3L
            LicenseRemainingDisplay(
                remainingText = remaining,
                formattedExpiryDate = formattedDate,
                isExpired = false,
                isExpiringSoon = soon
            )
        }
    }
}
