// Stand-in for Firebase Auth's FirebaseUser, UserProfileChangeRequest and GetTokenResult
// (firebase-auth is not served by the registry). Like the real user object, it keeps the profile
// as of sign-in or the last reload(): a verification done by link shows only after reload().
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicLong

class FirebaseUser internal constructor(private val account: AuthStandIn.Account) {
    val uid: String get() = account.uid

    val email: String? get() = account.email

    @Volatile
    var displayName: String? = account.displayName
        private set

    @Volatile
    var isEmailVerified: Boolean = account.emailVerified
        private set

    fun reload(): Task<Void> = FirebaseAuth.completeVoid {
        AuthStandIn.accountByUid(uid) ?: throw FirebaseAuthInvalidUserException(
            "ERROR_USER_NOT_FOUND",
            "There is no user record corresponding to this identifier. The user may have been deleted."
        )
        displayName = account.displayName
        isEmailVerified = account.emailVerified
    }

    fun sendEmailVerification(): Task<Void> = FirebaseAuth.completeVoid {
        AuthStandIn.record(AuthStandIn.SentEmail(AuthStandIn.SentEmail.VERIFY_EMAIL, account.email))
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = FirebaseAuth.completeVoid {
        if (request.displayNameSet) {
            account.displayName = request.displayName
            displayName = request.displayName
        }
    }

    /**
     * Unlike Firebase Auth, where the ID token is a signed JWT from the server that also expires
     * and renews, here it is a local string that is cached until forceRefresh is true.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = FirebaseAuth.complete {
        if (forceRefresh || token == null) {
            token = GetTokenResult(
                "standin-id-token.$uid.${TOKEN_SERIAL.incrementAndGet()}",
                mapOf("user_id" to uid, "sub" to uid, "email" to account.email, "email_verified" to account.emailVerified)
            )
        }
        token!!
    }

    @Volatile
    private var token: GetTokenResult? = null

    private companion object {
        val TOKEN_SERIAL = AtomicLong()
    }
}

class GetTokenResult internal constructor(val token: String?, val claims: Map<String, Any>)

class UserProfileChangeRequest private constructor(val displayName: String?, internal val displayNameSet: Boolean) {
    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false

        fun setDisplayName(displayName: String?): Builder {
            this.displayName = displayName
            displayNameSet = true
            return this
        }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName, displayNameSet)
    }
}
