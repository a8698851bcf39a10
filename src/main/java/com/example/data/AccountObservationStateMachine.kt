package com.example.data

import com.example.model.AuthState
import com.example.model.SubscriptionStatus
import com.example.model.UserAccount

/**
 * Platform-neutral core of the per-account observation lifecycle. It turns
 * observed auth, user-snapshot, developer and payment-plan facts into
 * AuthState decisions. All state for one user id is reset as a single unit
 * when the id changes or the user signs out, so a new account never inherits
 * the previous account's developer or payment state.
 */
internal class AccountObservationStateMachine {

    /**
     * Null when signed out. Every listener callback compares its userId with this and drops
     * results meant for an earlier account.
     */
    var observedUserId: String? = null
        private set

    /**
     * True once a user snapshot has been accepted for the current
     * [observedUserId] — see [onUserSnapshotReceived].
     */
    var hasAuthoritativeUserSnapshot: Boolean = false
        private set

    private var hasDevTokenClaim: Boolean = false
    private var hasDevAllowlistEntry: Boolean = false
    var activePlanMonths: Int? = null
        private set

    private var resolvedProfile: UserAccount? = null

    /**
     * The token claim is only ever set to true. Only an account reset clears it. The allowlist can
     * still be switched off.
     */
    val isDevAuthorized: Boolean get() = hasDevTokenClaim || hasDevAllowlistEntry

    /**
     * Called on every auth-listener event. A sign-out or a different user id
     * clears all per-account state. Returns `(emittedState,
     * startObservation)`: the flag is true only when the call switched to a
     * different non-null id, signalling that a fresh observation must start.
     *
     * For the same id, `emittedState` is non-null only when email or
     * email-verified changed and a snapshot has already been accepted for
     * this id; otherwise nothing is emitted.
     */
    fun onAuthUserChanged(
        userId: String?,
        email: String,
        displayName: String,
        isEmailVerified: Boolean
    ): Pair<AuthState?, Boolean> {
        // This reset and the one below must clear the same fields, or state would leak across
        // accounts.
        if (userId == null) {
            observedUserId = null
            hasAuthoritativeUserSnapshot = false
            hasDevTokenClaim = false
            hasDevAllowlistEntry = false
            activePlanMonths = null
            resolvedProfile = null
            return AuthState.Unauthenticated to false
        } else if (userId != observedUserId) {
            observedUserId = userId
            hasAuthoritativeUserSnapshot = false
            hasDevTokenClaim = false
            hasDevAllowlistEntry = false
            activePlanMonths = null
            resolvedProfile = null
            return AuthState.Loading to true
        } else {
            // Same uid: refresh only auth-sourced (non-financial) fields.
            val existing = resolvedProfile
            if (hasAuthoritativeUserSnapshot && existing != null &&
                (existing.email != email || existing.isEmailVerified != isEmailVerified)
            ) {
                // The auth displayName is not applied here, so a name taken from the snapshot is
                // kept.
                resolvedProfile = existing.copy(email = email, isEmailVerified = isEmailVerified)
                return AuthState.Authenticated(buildAccount()) to false
            }
            // No accepted snapshot for this uid yet, or nothing changed: emit nothing.
            return null to false
        }
    }

    /**
     * Called when the ID-token developer-claim check resolves. Returns a state
     * to emit, or null to suppress it. Suppressed when [userId] no longer
     * matches the currently observed account, when there is no developer
     * claim, or when no user snapshot has been accepted yet.
     */
    fun onIdTokenDevClaimResolved(userId: String, hasDevClaim: Boolean): AuthState? {
        if (userId != observedUserId) return null
        // A false claim never clears an earlier true claim for the same account.
        if (!hasDevClaim) return null
        hasDevTokenClaim = true
        return emitIfAuthoritative()
    }

    /**
     * Called by the developer allowlist listener. Updates are ignored for a
     * stale [userId] or when the listener reported an error.
     */
    fun onDeveloperAllowlistChanged(userId: String, enabled: Boolean, hasError: Boolean): AuthState? {
        if (userId != observedUserId || hasError) return null
        // Setting this to false removes developer access unless the token claim is already set.
        hasDevAllowlistEntry = enabled
        return emitIfAuthoritative()
    }

    /**
     * Called by the payment-plan listener. See [onDeveloperAllowlistChanged].
     * The plan length alone never produces an `Authenticated` state.
     */
    fun onPaymentPlanChanged(userId: String, planMonths: Int?, hasError: Boolean): AuthState? {
        if (userId != observedUserId || hasError) return null
        activePlanMonths = planMonths
        return emitIfAuthoritative()
    }

    /**
     * Called by the user snapshot listener. A snapshot with parsed [fields]
     * builds the account from them. Without fields, a cache-only snapshot is
     * ignored and a server snapshot starts a trial account. Returns `null`
     * to suppress the emission (stale uid or cache-only snapshot).
     */
    fun onUserSnapshotReceived(
        userId: String,
        email: String,
        displayName: String,
        isEmailVerified: Boolean,
        exists: Boolean,
        isFromCache: Boolean,
        fields: UserSnapshotFields?
    ): AuthState? {
        if (userId != observedUserId) return null

        if (exists && fields != null) {
            hasAuthoritativeUserSnapshot = true
            // Any plan length is dropped while the subscription is not ACTIVE. After a later
            // ACTIVE snapshot it stays null until onPaymentPlanChanged reports again.
            if (fields.subscriptionStatus != com.example.model.SubscriptionStatus.ACTIVE) {
                activePlanMonths = null
            }

            // Example: displayName " " and fullName "Ann Lee" give "Ann Lee". If both are blank or
            // null, the auth displayName is used.
            val effectiveDisplayName = fields.displayName?.takeIf { it.isNotBlank() }
                ?: fields.fullName?.takeIf { it.isNotBlank() }
                ?: displayName

            resolvedProfile = UserAccount(
                userId = userId,
                email = email,
                displayName = effectiveDisplayName,
                profilePhotoBase64 = fields.profilePhotoBase64,
                isEmailVerified = isEmailVerified,
                trialCalculationsUsed = fields.used,
                trialCalculationsRemaining = fields.remaining,
                subscriptionStatus = fields.subscriptionStatus,
                subscriptionExpiresAtMillis = fields.expiresAtMillis,
                createdAtMillis = fields.createdAtMillis,
                isDeveloper = isDevAuthorized,
                lastPaymentRequestId = fields.lastPaymentRequestId,
                activePlanMonths = if (fields.subscriptionStatus == com.example.model.SubscriptionStatus.ACTIVE) activePlanMonths else null
            )
            return AuthState.Authenticated(buildAccount())
        }

        // Reached when the document is missing or its fields were not parsed. Only a server
        // snapshot may create the trial account.
        if (isFromCache) return null
        hasAuthoritativeUserSnapshot = true
        activePlanMonths = null
        resolvedProfile = UserAccount(
            userId = userId,
            email = email,
            displayName = displayName,
            isEmailVerified = isEmailVerified,
            trialCalculationsUsed = 0,
            trialCalculationsRemaining = 9,
            subscriptionStatus = SubscriptionStatus.TRIAL,
            isDeveloper = isDevAuthorized
        )
        return AuthState.Authenticated(buildAccount())
    }

    /**
     * Called by the user snapshot listener's error handler. Errors never
     * change the emitted state.
     */
    fun onUserSnapshotError(userId: String): AuthState? {
        return null
    }

    private fun emitIfAuthoritative(): AuthState? {
        // Developer and plan updates that arrive before the first snapshot are stored here and
        // applied once the snapshot is accepted.
        if (!hasAuthoritativeUserSnapshot || resolvedProfile == null) return null
        return AuthState.Authenticated(buildAccount())
    }

    private fun buildAccount(): UserAccount {
        // Callers ensure resolvedProfile is set before calling, so this assertion holds.
        val profile = resolvedProfile!!
        // Example: with activePlanMonths 12 and status TRIAL, the account gets null.
        val plan = if (profile.subscriptionStatus == com.example.model.SubscriptionStatus.ACTIVE) activePlanMonths else null
        return profile.copy(
            isDeveloper = isDevAuthorized,
            activePlanMonths = plan
        )
    }
}
