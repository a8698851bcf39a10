/*
 * Describes one user's account and decides whether they may run a calculation: canCalculate needs
 * a verified email plus any one of the developer flag, an ACTIVE subscription or an available
 * trial.
 */
package com.example.model

data class UserAccount(
    val userId: String = "",
    val email: String = "",
    val displayName: String = "",
    val profilePhotoBase64: String? = null,
    val isEmailVerified: Boolean = false,
    val trialCalculationsUsed: Int = 0,
    val trialCalculationsRemaining: Int = 9,
    val subscriptionStatus: SubscriptionStatus = SubscriptionStatus.TRIAL,
    val subscriptionExpiresAtMillis: Long? = null,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val isDeveloper: Boolean = false,
    val lastPaymentRequestId: String? = null,
    /** Months of the last activated plan. */
    val activePlanMonths: Int? = null,
) {
    /** Cap on free trial calculations. */
    val maxFreeTrials: Int = 9

    /** Remaining trial runs > 0 and the trial cap isn't exhausted. */
    val hasTrialAvailable: Boolean
        get() = trialCalculationsRemaining > 0 && trialCalculationsUsed < maxFreeTrials

    /**
     * Only ACTIVE counts, and subscriptionExpiresAtMillis is not consulted here.
     */
    fun isSubscriptionActive(): Boolean = subscriptionStatus == SubscriptionStatus.ACTIVE

    /**
     * Example: verified, status TRIAL, used 9 and remaining 2 gives false, because
     * hasTrialAvailable also needs used below the cap of 9.
     */
    val canCalculate: Boolean
        get() = isEmailVerified && (isDeveloper || isSubscriptionActive() || hasTrialAvailable)
}
