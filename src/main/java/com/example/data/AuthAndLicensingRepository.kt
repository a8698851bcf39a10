package com.example.data

import android.content.Context
import com.example.R
import com.example.model.AuthState
import com.example.model.UserAccount
import com.example.model.WalletChannel
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

class AuthAndLicensingRepository(
    private val context: Context,
    val telegramAlertService: TelegramAlertWorkerService = TelegramAlertWorkerService(),
    private val notificationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {

    companion object {
        val DEFAULT_WALLETS: List<WalletChannel> = listOf(
            WalletChannel("kpay", "KBZPay / KPay", "Sample Account Holder", "09000000000", true),
            WalletChannel("wavepay", "WavePay", "Sample Account Holder", "09000000000", true),
            WalletChannel("cbpay", "CB Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("ayapay", "AYA Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("uabpay", "UAB Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("aplus", "A+", "Sample Account Holder", "09000000000", true)
        )
    }

    /**
     * Volatile makes a job set on one thread visible to readers on another.
     */
    @Volatile
    internal var lastNotificationJob: Job? = null

    private val dispatchedNotificationIds = LinkedHashSet<String>()

    private val paymentSubmissionLocks = ConcurrentHashMap<String, Mutex>()

    private val firebaseAuth: FirebaseAuth by lazy {
        Firebase.auth
    }

    // Read the database id from resources; fall back to the default database when it is missing or blank.
    internal val firestore: FirebaseFirestore by lazy {
        val databaseId = try {
            context.getString(R.string.firestore_database_id)
        } catch (e: Exception) {
            null
        }
        if (!databaseId.isNullOrBlank()) Firebase.firestore(databaseId) else Firebase.firestore
    }

    /**
     * computeIfAbsent gives every caller with the same user id the same Mutex, so that user's
     * submissions can be serialized.
     */
    private fun submissionLockFor(userId: String): Mutex =
        paymentSubmissionLocks.computeIfAbsent(userId) { Mutex() }

    /**
     * Returns the currently signed-in user, or null when not logged in.
     */
    val currentUser: FirebaseUser?
        get() = firebaseAuth.currentUser

    /**
     * A user is a developer when the ID token carries a developer or admin claim, or when an
     * enabled entry exists in the developer_access collection. Any failure counts as not authorized.
     */
    suspend fun checkDeveloperAuthorization(user: FirebaseUser): Boolean {
        return try {
            // Passing false reuses the cached token, so claim changes show up only after the token
            // refreshes.
            val tokenResult = user.getIdToken(false).await()
            val claims = tokenResult.claims
            if (claims["developer"] == true || claims["admin"] == true) {
                // A matching claim returns true before any Firestore read.
                return true
            }
            val snapshot = firestore.collection("developer_access")
                .document(user.uid)
                .get()
                .await()
            if (snapshot.exists()) {
                // An existing entry without an "enabled" field counts as enabled. Only an explicit
                // false denies access.
                snapshot.getBoolean("enabled") ?: true
            } else {
                false
            }
        } catch (e: Exception) {
            // Token, network and permission errors all end here and deny access.
            false
        }
    }

    /**
     * Signed-out and other non-authenticated states are dropped, so collectors keep the last
     * account until a new one arrives. Repeated equal accounts are emitted once.
     */
    fun observeUserAccount(): Flow<UserAccount> =
        observeAuthState()
            .filter { it is AuthState.Authenticated }
            .map { (it as AuthState.Authenticated).account }
            .distinctUntilChanged()
}
