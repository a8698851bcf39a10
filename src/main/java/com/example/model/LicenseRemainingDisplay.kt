/*
 * Holds the remaining-time text, expiry date and status flags for display.
 */
package com.example.model

data class LicenseRemainingDisplay(
    val remainingText: String,
    val formattedExpiryDate: String,
    val isExpired: Boolean,
    val isExpiringSoon: Boolean
)
