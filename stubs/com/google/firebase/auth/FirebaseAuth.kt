// Stand-in for Firebase Auth (firebase-auth is not served by the registry): email/password
// accounts kept in memory for the life of the process. Tasks are returned already complete;
// auth-state listeners are called on the calling thread, on registration and when the signed-in
// user changes. An address is verified only by its link, outside the app: tests play that with
// AuthStandIn.clickVerificationLink(email). AuthStandIn.reset() clears everything between tests.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    private val listeners = java.util.concurrent.CopyOnWriteArrayList<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        requireNotEmpty(email)
        requireNotEmpty(password)
        return complete {
            val key = checkedEmail(email)
            if (password.length < 6) {
                throw FirebaseAuthWeakPasswordException(
                    "ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]",
                    "Password should be at least 6 characters"
                )
            }
            val account = synchronized(AuthStandIn.accounts) {
                if (AuthStandIn.accounts.containsKey(key)) {
                    throw FirebaseAuthUserCollisionException(
                        "ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."
                    )
                }
                AuthStandIn.Account(UUID.randomUUID().toString().replace("-", "").take(28), key, password)
                    .also { AuthStandIn.accounts[key] = it }
            }
            AuthResult(signIn(account))
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        requireNotEmpty(email)
        requireNotEmpty(password)
        return complete {
            val account = existingAccount(checkedEmail(email))
            if (account.password != password) {
                throw FirebaseAuthInvalidCredentialsException(
                    "ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."
                )
            }
            AuthResult(signIn(account))
        }
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        requireNotEmpty(email)
        return completeVoid {
            val account = existingAccount(checkedEmail(email))
            AuthStandIn.record(AuthStandIn.SentEmail(AuthStandIn.SentEmail.PASSWORD_RESET, account.email))
        }
    }

    fun signOut() {
        if (currentUser == null) return
        currentUser = null
        notifyListeners()
    }

    private fun signIn(account: AuthStandIn.Account): FirebaseUser {
        val user = FirebaseUser(account)
        currentUser = user
        notifyListeners()
        return user
    }

    private fun notifyListeners() = listeners.forEach { it.onAuthStateChanged(this) }

    internal fun reset() {
        listeners.clear()
        currentUser = null
    }

    private fun requireNotEmpty(value: String) =
        require(value.isNotEmpty()) { "Given String is empty or null" }

    private fun checkedEmail(email: String): String {
        if (!EMAIL.matches(email)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
        return email.lowercase()
    }

    private fun existingAccount(key: String): AuthStandIn.Account =
        synchronized(AuthStandIn.accounts) { AuthStandIn.accounts[key] }
            ?: throw FirebaseAuthInvalidUserException(
                "ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted."
            )

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val INSTANCE = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = INSTANCE

        internal fun <T> complete(block: () -> T): Task<T> = try {
            Tasks.forResult(block())
        } catch (e: Exception) {
            Tasks.forException(e)
        }

        internal fun completeVoid(block: () -> Unit): Task<Void> = try {
            block()
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class AuthResult internal constructor(val user: FirebaseUser?)

/** For tests: the accounts, the emails the stand-in "sent", and the link a user clicks outside the app. */
object AuthStandIn {
    internal class Account(val uid: String, val email: String, val password: String) {
        @Volatile var displayName: String? = null
        @Volatile var emailVerified = false
    }

    data class SentEmail(val kind: String, val email: String) {
        companion object {
            const val VERIFY_EMAIL = "verifyEmail"
            const val PASSWORD_RESET = "passwordReset"
        }
    }

    internal val accounts = HashMap<String, Account>()
    private val outbox = ArrayList<SentEmail>()

    /** Emails sent so far (verification and password reset), oldest first. */
    val sentEmails: List<SentEmail> get() = synchronized(outbox) { outbox.toList() }

    internal fun record(email: SentEmail) = synchronized(outbox) { outbox += email }

    internal fun accountByUid(uid: String): Account? = synchronized(accounts) { accounts.values.firstOrNull { it.uid == uid } }

    /**
     * The user opens the verification link sent to [email]: the account becomes verified. Returns
     * false when no verification email was sent to that address. The app sees it on its next reload().
     */
    fun clickVerificationLink(email: String): Boolean {
        val key = email.trim().lowercase()
        if (sentEmails.none { it.kind == SentEmail.VERIFY_EMAIL && it.email == key }) return false
        val account = synchronized(accounts) { accounts[key] } ?: return false
        account.emailVerified = true
        return true
    }

    /** Drops every account and sent email, signs out and forgets the auth-state listeners. */
    fun reset() {
        synchronized(accounts) { accounts.clear() }
        synchronized(outbox) { outbox.clear() }
        FirebaseAuth.getInstance().reset()
    }
}
