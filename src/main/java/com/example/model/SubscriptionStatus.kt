/*
 * Lists subscription states and parses them leniently from text.
 */
package com.example.model

enum class SubscriptionStatus {
    TRIAL,
    ACTIVE,
    EXPIRED;

    companion object {
        fun fromString(value: String?): SubscriptionStatus {
            // Case is ignored, so "ACTIVE" parses as ACTIVE; null, "trial" and any unknown text
            // fall back to TRIAL.
            return when (value?.lowercase()) {
                "active" -> ACTIVE
                "expired" -> EXPIRED
                else -> TRIAL
            }
        }
    }
}
