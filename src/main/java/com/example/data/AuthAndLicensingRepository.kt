/*
 * Wraps Firebase Auth and Firestore for sign-in, the trial and subscription licence, and payment
 * requests. Registration and sign-in store a remember-me flag in private preferences and create or
 * reconcile the user's document in `users`. `observeAuthState` combines auth changes with snapshot
 * listeners on `developer_access`, `users` and `payment_requests`, feeding each event to one state
 * machine under one lock and emitting the `AuthState` it returns. `consumeCalculation` charges at
 * most one calculation per idempotency key inside a transaction, and developers are exempt.
 * Payment submissions are validated, serialized per user by a `Mutex`, stored as pending, and
 * followed by an alert launched at most once per request id on a separate scope.
 */
package com.example.data

import android.content.Context
import android.util.Base64
import com.example.R
import com.example.model.AuthState
import com.example.model.CalculationConsumptionResult
import com.example.model.PaymentRecord
import com.example.model.PaymentSubmission
import com.example.model.SubscriptionStatus
import com.example.model.TripFormState
import com.example.model.UserAccount
import com.example.model.WalletChannel
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await

/**
 * `context` opens the session preferences and reads the database id resource.
 * `telegramAlertService` is used here only to log skipped or failed alerts. `notificationScope`
 * runs the alert jobs; because of its `SupervisorJob`, one failed alert job does not cancel the
 * others launched on it.
 */
class AuthAndLicensingRepository(
    private val context: Context,
    val telegramAlertService: TelegramAlertWorkerService = TelegramAlertWorkerService(),
    private val notificationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {

    /**
     * Holds members that need no repository instance, so `endUnrememberedSession` can run at
     * startup before any repository is built.
     */
    companion object {
        /**
         * These six channels, all enabled, are the base list for `getWalletChannels`. Each
         * channel's id is the prefix of its override keys in `system_config/wallets`, so changing
         * an id here changes which stored fields apply to it.
         */
        val DEFAULT_WALLETS: List<WalletChannel> = listOf(
            WalletChannel("kpay", "KBZPay / KPay", "Sample Account Holder", "09000000000", true),
            WalletChannel("wavepay", "WavePay", "Sample Account Holder", "09000000000", true),
            WalletChannel("cbpay", "CB Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("ayapay", "AYA Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("uabpay", "UAB Pay", "Sample Account Holder", "09000000000", true),
            WalletChannel("aplus", "A+", "Sample Account Holder", "09000000000", true)
        )

        /**
         * Name of the preferences file that holds only the remember-me flag shared by sign-in,
         * registration and `endUnrememberedSession`.
         */
        private const val SESSION_PREFS = "origin_trip_session"
        private const val KEY_REMEMBER_ME = "remember_me"

        /**
         * Opens the preferences on the application context, so whatever short-lived `Context` a
         * caller passes is not the one that holds them.
         */
        private fun sessionPrefs(context: Context) =
            context.applicationContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)

        /** Called at a fresh start: a session signed in without remember-me ends here. */
        fun endUnrememberedSession(context: Context) {
            // A missing key reads as true, so a session is kept unless a sign-in explicitly stored
            // false. For example, signing in with `rememberMe = false` and restarting the app
            // signs the user out here.
            if (!sessionPrefs(context).getBoolean(KEY_REMEMBER_ME, true)) FirebaseAuth.getInstance().signOut()
        }
    }

    /**
     * Volatile makes a job set on one thread visible to readers on another. Each new alert replaces
     * the previous reference.
     */
    @Volatile
    internal var lastNotificationJob: Job? = null

    /**
     * Request ids whose alert was already launched. The set keeps insertion order, so eviction
     * removes the oldest id. It is only touched inside `synchronized` on itself and holds at most
     * 200 entries.
     */
    private val dispatchedNotificationIds = LinkedHashSet<String>()

    /**
     * One `Mutex` per user id, created on demand by `submissionLockFor`. Entries are never
     * removed, so a user's lock stays the same for the repository's lifetime.
     */
    private val paymentSubmissionLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Read only by the `currentUser` getter. `Firebase.auth` returns the default app's instance,
     * the same one `auth` holds.
     */
    private val firebaseAuth: FirebaseAuth by lazy {
        Firebase.auth
    }

    /**
     * The default Firebase app's shared instance, not a client owned by this repository.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * Used by `observeAuthState`, registration, photo removal and calculation consumption. Other
     * methods use `auth` directly, but both refer to the same object.
     */
    private fun getAuth(): FirebaseAuth = auth

    /**
     * The first call triggers the lazy database-id resolution below. Every later call returns that
     * same instance.
     */
    fun getFirestore(): FirebaseFirestore = firestore

    /**
     * Alias of `DEFAULT_WALLETS` that `getWalletChannels` falls back to.
     */
    private val defaultWallets: List<WalletChannel> = DEFAULT_WALLETS

    // Read the database id from resources; fall back to the default database when it is missing or blank.
    internal val firestore: FirebaseFirestore by lazy {
        // This runs once, on first access to `firestore`. A resource lookup failure of any kind
        // yields null instead of propagating out of the lazy initializer.
        val databaseId = try {
            context.getString(R.string.firestore_database_id)
        } catch (e: Exception) {
            null
        }
        // A non-blank id selects that named database. Null, empty or whitespace-only ids select
        // the default database.
        if (!databaseId.isNullOrBlank()) Firebase.firestore(databaseId) else Firebase.firestore
    }

    /**
     * `computeIfAbsent` is atomic per key on `ConcurrentHashMap`, so two simultaneous submissions
     * by one user always get the same `Mutex`. Different users get different locks and never wait
     * on each other.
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
            // With `forceRefresh = false`, the cached ID token is used while it is still valid, so
            // a newly granted claim may only show up after the token refreshes.
            val tokenResult = user.getIdToken(false).await()
            val claims = tokenResult.claims
            // The comparison `== true` only accepts a Boolean true. A claim holding the string
            // "true", or any other value, does not grant access.
            if (claims["developer"] == true || claims["admin"] == true) {
                return true
            }
            // Used only when neither claim is set: the allowlist document is keyed by the user's
            // uid.
            val snapshot = firestore.collection("developer_access")
                .document(user.uid)
                .get()
                .await()
            if (snapshot.exists()) {
                // An existing document without an `enabled` field grants access. Only an explicit
                // `enabled = false` denies it.
                snapshot.getBoolean("enabled") ?: true
            } else {
                false
            }
        } catch (e: Exception) {
            // Token or network failures land here. In that case `consumeCalculation` treats the
            // user as a normal user and charges through the transaction.
            false
        }
    }

    /**
     * States that are not `Authenticated` (loading, signed out) are dropped, so collectors keep
     * the last account until a new one arrives. `distinctUntilChanged` compares with
     * `UserAccount.equals` and suppresses repeated equal accounts.
     */
    fun observeUserAccount(): Flow<UserAccount> =
        observeAuthState()
            .filter { it is AuthState.Authenticated }
            .map { (it as AuthState.Authenticated).account }
            .distinctUntilChanged()


    // Observes the signed-in user's auth state and keeps the related
    // Firestore listeners in step with it.
    fun observeAuthState(): Flow<AuthState> = callbackFlow {
        // Every state machine call runs inside `synchronized(lock)`, so transitions from the auth
        // listener, the token callback and the three snapshot listeners never interleave. Sends
        // happen after the lock is released.
        val lock = Any()
        // Each `on…` method returns the next `AuthState` to emit, or null when nothing should be
        // sent. The `?.let { trySend(it) }` calls rely on that null.
        val stateMachine = AccountObservationStateMachine()
        // Removable handles of the active listeners, one per kind. `clearFirestoreListeners`
        // resets all of them.
        var developerDocumentListener: ListenerRegistration? = null
        var userDocumentListener: ListenerRegistration? = null
        var paymentDocumentListener: ListenerRegistration? = null
        // Records what the payment listener follows: a concrete request id, the sentinel
        // `"__latest_approved__"`, or null when no payment listener is attached.
        var paymentRequestId: String? = null


        // Resetting `paymentRequestId` here makes the next `syncPaymentRequestListener` call
        // attach a fresh listener instead of returning early. It runs on each new attach, on
        // sign-out and when the flow closes.
        fun clearFirestoreListeners() {
            developerDocumentListener?.remove()
            developerDocumentListener = null
            userDocumentListener?.remove()
            userDocumentListener = null
            paymentDocumentListener?.remove()
            paymentDocumentListener = null
            paymentRequestId = null
        }

        // Keeps at most one payment listener alive. It is chosen by the account's subscription
        // status and its `lastPaymentRequestId`, and is re-evaluated on every authenticated user
        // snapshot.
        fun syncPaymentRequestListener(
            user: FirebaseUser,
            subscriptionStatus: SubscriptionStatus?,
            lastPaymentRequestId: String?
        ) {
            // Any status other than `ACTIVE`, including null, removes the payment listener, so
            // plan months are tracked only for active subscriptions.
            if (subscriptionStatus != SubscriptionStatus.ACTIVE) {
                paymentDocumentListener?.remove()
                paymentDocumentListener = null
                paymentRequestId = null
                return
            }
            if (lastPaymentRequestId != null) {
                // A user snapshot carrying the same request id as before keeps the existing
                // listener, instead of re-registering on every document change.
                if (paymentRequestId == lastPaymentRequestId) return
                paymentRequestId = lastPaymentRequestId
                paymentDocumentListener?.remove()
                val pr = getFirestore()
                    .collection("payment_requests")
                    .document(lastPaymentRequestId)
                // Follows one payment request document directly by its id.
                paymentDocumentListener = pr.addSnapshotListener { snapshot, error ->
                    val next = synchronized(lock) {
                        when {
                            // On a listener error the plan becomes null and the error flag is
                            // passed as true, so the state machine can tell this apart from an
                            // ordinary missing plan.
                            error != null ->
                                stateMachine.onPaymentPlanChanged(user.uid, null, true)
                            // A deleted or missing request document reports no plan, without an
                            // error.
                            snapshot == null || !snapshot.exists() ->
                                stateMachine.onPaymentPlanChanged(user.uid, null, false)
                            else -> {
                                val requestUserId = snapshot.getString("userId")
                                val requestStatus = snapshot.getString("status")
                                val plan = snapshot.getLong("planMonths")?.toInt()
                                // The plan only counts when the document belongs to this user and
                                // its status is approved in any letter case. For example, status
                                // "Approved" with `planMonths = 6` yields 6, while "pending"
                                // yields null.
                                val activePlan = plan.takeIf {
                                    requestUserId == user.uid &&
                                        requestStatus.equals("approved", ignoreCase = true)
                                }
                                stateMachine.onPaymentPlanChanged(user.uid, activePlan, false)
                            }
                        }
                    }
                    // `trySend` does not suspend. If the channel is already closed, the result is
                    // ignored and the state is dropped.
                    next?.let { trySend(it) }
                }
            } else {
                // Without a known request id, follow the user's latest approved request.
                if (paymentRequestId == "__latest_approved__") return
                paymentRequestId = "__latest_approved__"
                paymentDocumentListener?.remove()
                // Follows the newest approved request of this user, ordered by `createdAt`,
                // limited to one document.
                val latestQuery = getFirestore()
                    .collection("payment_requests")
                    .whereEqualTo("userId", user.uid)
                    .whereEqualTo("status", "approved")
                    .orderBy("createdAt", Query.Direction.DESCENDING)
                    .limit(1)
                paymentDocumentListener = latestQuery.addSnapshotListener { snapshot, error ->
                    val next = synchronized(lock) {
                        if (error != null) {
                            stateMachine.onPaymentPlanChanged(user.uid, null, true)
                        } else {
                            // `limit(1)` gives at most one document. An empty result means no
                            // plan. The owner is checked again before the plan months are read.
                            val candidate = snapshot?.documents?.firstOrNull()
                            val plan = if (candidate != null && candidate.exists() &&
                                candidate.getString("userId") == user.uid
                            ) {
                                candidate.getLong("planMonths")?.toInt()
                            } else {
                                null
                            }
                            stateMachine.onPaymentPlanChanged(user.uid, plan, false)
                        }
                    }
                    next?.let { trySend(it) }
                }
            }
        }

        // Clearing first means that switching accounts never leaves listeners running for the
        // previous uid.
        fun attachFirestoreListener(user: FirebaseUser) {
            clearFirestoreListeners()
            // The claim check runs asynchronously next to the snapshot listeners. Its result is
            // handed to the state machine only from the success callback.
            user.getIdToken(false).addOnSuccessListener { tokenResult ->
                val hasDevClaim = tokenResult.claims["developer"] == true ||
                    tokenResult.claims["admin"] == true
                // `synchronized` returns the block's value, so the state is computed under the
                // lock and sent after the lock is released.
                synchronized(lock) {
                    stateMachine.onIdTokenDevClaimResolved(user.uid, hasDevClaim)
                }?.let { trySend(it) }
            }

            val developerRef = getFirestore()
                .collection("developer_access")
                .document(user.uid)
            // The allowlist rule is the same as in `checkDeveloperAuthorization`: an existing
            // document without `enabled` counts as enabled, and a missing document counts as not
            // enabled.
            developerDocumentListener = developerRef.addSnapshotListener { snapshot, error ->
                val next = synchronized(lock) {
                    if (error != null) {
                        // An error reports `enabled = false` with the error flag set, leaving it
                        // to the state machine to decide what that means.
                        stateMachine.onDeveloperAllowlistChanged(user.uid, enabled = false, hasError = true)
                    } else {
                        val enabled = if (snapshot != null && snapshot.exists()) {
                            snapshot.getBoolean("enabled") ?: true
                        } else {
                            false
                        }
                        stateMachine.onDeveloperAllowlistChanged(user.uid, enabled, hasError = false)
                    }
                }
                next?.let { trySend(it) }
            }

            val userRef = getFirestore().collection("users").document(user.uid)
            // The user document drives the account state and, through it, which payment listener
            // is attached.
            userDocumentListener = userRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // A listener error is reported to the state machine and nothing else is read
                    // from this event.
                    synchronized(lock) { stateMachine.onUserSnapshotError(user.uid) }?.let { trySend(it) }
                    return@addSnapshotListener
                }
                // A null snapshot without an error is ignored.
                if (snapshot == null) return@addSnapshotListener

                val exists = snapshot.exists()
                val fields = if (exists) {
                    // A missing used count reads as 0. A missing remaining count is derived as 9
                    // minus used; for example, used 4 gives remaining 5.
                    val used = snapshot.getLong("trialCalculationsUsed")?.toInt() ?: 0
                    val remaining = snapshot.getLong("trialCalculationsRemaining")?.toInt()
                        ?: (9 - used)
                    // `createdAt` falls back to the device clock when it is absent, which includes
                    // a pending server timestamp that reads as null by default.
                    UserSnapshotFields(
                        used = used,
                        remaining = remaining,
                        subscriptionStatus = SubscriptionStatus.fromString(
                            snapshot.getString("subscriptionStatus")
                        ),
                        expiresAtMillis = snapshot.getTimestamp("subscriptionExpiresAt")?.toDate()?.time,
                        createdAtMillis = snapshot.getTimestamp("createdAt")?.toDate()?.time
                            ?: System.currentTimeMillis(),
                        displayName = snapshot.getString("displayName"),
                        fullName = snapshot.getString("fullName"),
                        profilePhotoBase64 = snapshot.getString("profilePhotoBase64"),
                        lastPaymentRequestId = snapshot.getString("lastPaymentRequestId")
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                    )
                } else {
                    // A missing document passes null fields with `exists = false`, and the state
                    // machine chooses the outcome.
                    null
                }

                // The state and its account are taken together under the lock, so the account used
                // for the payment sync is exactly the one in the emitted state.
                val (next, account) = synchronized(lock) {
                    val state = stateMachine.onUserSnapshotReceived(
                        userId = user.uid,
                        email = user.email.orEmpty(),
                        displayName = user.displayName.orEmpty(),
                        isEmailVerified = user.isEmailVerified,
                        exists = exists,
                        isFromCache = snapshot.metadata.isFromCache,
                        fields = fields
                    )
                    state to (state as? AuthState.Authenticated)?.account
                }
                // Sent before the payment listener is synced, and the sync runs only for an
                // Authenticated state: a listener may deliver at once, and the plan it reports must
                // not be overtaken by this state.
                next?.let { trySend(it) }
                // The sync runs only when `account` is non-null, which is when the state machine
                // returned an `Authenticated` state.
                account?.let { syncPaymentRequestListener(user, it.subscriptionStatus, it.lastPaymentRequestId) }
            }
        }

        // Called for the initial user and on every auth change. The state machine's
        // `shouldLoadDocuments` decides whether listeners are (re)attached for a signed-in user.
        fun handleAuthUser(user: FirebaseUser?) {
            // The Auth user is read outside the lock. Only the transition itself happens inside
            // it.
            val (next, shouldLoadDocuments) = synchronized(lock) {
                stateMachine.onAuthUserChanged(
                    userId = user?.uid,
                    email = user?.email.orEmpty(),
                    displayName = user?.displayName.orEmpty(),
                    isEmailVerified = user?.isEmailVerified ?: false
                )
            }
            // Sent before the listeners are attached: a listener may deliver at once, and the
            // account it yields must not be overtaken by this Loading state.
            next?.let { trySend(it) }
            when {
                // Sign-out removes every Firestore listener, so nothing keeps reading the previous
                // user's documents.
                user == null -> clearFirestoreListeners()
                shouldLoadDocuments -> attachFirestoreListener(user)
            }
        }

        // Auth can report the same user more than once, both here and through the direct call
        // below. The state machine's return values decide whether anything is re-sent or
        // reattached.
        val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            handleAuthUser(firebaseAuth.currentUser)
        }

        // The listener is registered before the direct call, so an auth change between the two
        // steps is still delivered.
        getAuth().addAuthStateListener(authListener)
        handleAuthUser(getAuth().currentUser)

        // When the collector cancels, the auth listener and every Firestore listener are removed
        // together.
        awaitClose {
            getAuth().removeAuthStateListener(authListener)
            clearFirestoreListeners()
        }
    }


    // Registration: creates the account, sets the display name, sends the verification
    // email and writes the user's starting record to Firestore.

    suspend fun registerWithEmail(email: String, pass: String, fullName: String = ""): Result<UserAccount> {
        // Any failure along the steps below returns `Result.failure`, and steps already completed
        // are not undone.
        return try {
            val cleanEmail = email.trim()
            val cleanName = fullName.trim()
            // On success, the new account is also the signed-in user.
            val authResult = getAuth().createUserWithEmailAndPassword(cleanEmail, pass).await()
            // A null user is turned into an exception, which the catch converts to a failure
            // result.
            val user = authResult.user ?: throw IllegalStateException("User creation failed")
            // The register form has no remember-me option: a new account's session is kept.
            sessionPrefs(context).edit().putBoolean(KEY_REMEMBER_ME, true).apply()

            // A blank name skips the profile update. The document then stores empty strings for
            // both name fields.
            if (cleanName.isNotEmpty()) {
                try {
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(cleanName)
                        .build()
                    // A failed display-name update is swallowed. The name is still written to the
                    // Firestore document below.
                    user.updateProfile(profileUpdates).await()
                } catch (e: Exception) {
                    // Ignore if update fails
                }
            }

            // If sending the verification email fails, the result is a failure although the Auth
            // account already exists, and the `users` document is not written.
            user.sendEmailVerification().await()

            // `set` replaces the whole document: 9 trial calculations, none used, status "trial",
            // and server timestamps for both times.
            getFirestore().collection("users").document(user.uid)
                .set(
                    hashMapOf(
                        "userId" to user.uid,
                        "email" to cleanEmail,
                        "displayName" to cleanName,
                        "fullName" to cleanName,
                        "isEmailVerified" to false,
                        "trialCalculationsUsed" to 0,
                        "trialCalculationsRemaining" to 9,
                        "subscriptionStatus" to "trial",
                        "subscriptionExpiresAt" to null,
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
                .await()

            // The returned account is built locally from the same values, not read back from
            // Firestore.
            Result.success(
                UserAccount(
                    userId = user.uid,
                    email = cleanEmail,
                    displayName = cleanName,
                    isEmailVerified = false,
                    trialCalculationsUsed = 0,
                    trialCalculationsRemaining = 9,
                    subscriptionStatus = SubscriptionStatus.TRIAL
                )
            )
        } catch (e: Exception) {
            // Failures from account creation, email sending and the document write all arrive here
            // unchanged.
            Result.failure(e)
        }
    }


    /**
     * `rememberMe` is stored only after the credentials are accepted, so a failed sign-in leaves
     * the previous flag in place.
     */
    suspend fun signInWithEmail(email: String, pass: String, rememberMe: Boolean): Result<UserAccount> {
        return try {
            // Only the email is trimmed. The password is passed exactly as given.
            val normalized = email.trim()
            val authResult = auth.signInWithEmailAndPassword(normalized, pass).await()
            val firebaseUser = authResult.user ?: throw IllegalStateException("User sign-in failed")
            sessionPrefs(context).edit().putBoolean(KEY_REMEMBER_ME, rememberMe).apply()
            // Reloading refreshes `isEmailVerified` from the server before the document is
            // mirrored and the account is returned.
            firebaseUser.reload().await()

            val userDoc = firestore.collection("users").document(firebaseUser.uid)
            var snapshot = userDoc.get().await()
            // A signed-in account without a `users` document gets the same starting record as
            // registration, minus the name fields.
            if (!snapshot.exists()) {
                val newUserMap = hashMapOf(
                    "userId" to firebaseUser.uid,
                    "email" to normalized,
                    "isEmailVerified" to firebaseUser.isEmailVerified,
                    "trialCalculationsUsed" to 0,
                    "trialCalculationsRemaining" to 9,
                    "subscriptionStatus" to "trial",
                    "subscriptionExpiresAt" to null,
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
                // `set` creates the document with 9 trial calculations, none used, and status
                // "trial".
                userDoc.set(newUserMap).await()
                // Returns at once with the starting trial values, so the plan lookup below never
                // runs for a new document.
                return Result.success(
                    UserAccount(
                        userId = firebaseUser.uid,
                        email = normalized,
                        isEmailVerified = firebaseUser.isEmailVerified,
                        trialCalculationsUsed = 0,
                        trialCalculationsRemaining = 9,
                        subscriptionStatus = SubscriptionStatus.TRIAL
                    )
                )
            } else {
                // Mirror the Firebase Auth verification flag into the Firestore document
                val currentDbVerified = snapshot.getBoolean("isEmailVerified") == true
                // The flag is only ever raised from false to true in Firestore. It is never
                // written back to false.
                if (firebaseUser.isEmailVerified && !currentDbVerified) {
                    userDoc.update(
                        "isEmailVerified", true,
                        "updatedAt", FieldValue.serverTimestamp()
                    ).await()
                }
            }

            // Read the existing user fields
            val usedCount = snapshot.getLong("trialCalculationsUsed")?.toInt() ?: 0
            // Read from the snapshot taken before the verification update, which does not change
            // these fields. For example, used 7 with no remaining field gives 2.
            val remainingCount = snapshot.getLong("trialCalculationsRemaining")?.toInt() ?: (9 - usedCount)
            val statusText = snapshot.getString("subscriptionStatus")
            val status = SubscriptionStatus.fromString(statusText)
            val subscriptionExpiresAt: Long? = snapshot.getTimestamp("subscriptionExpiresAt")?.toDate()?.time
            // A blank or whitespace-only id becomes null, which sends the plan lookup straight to
            // the latest-approved query.
            val lastPaymentRequestId = snapshot.getString("lastPaymentRequestId")?.trim()?.takeIf { it.isNotEmpty() }
            // The active plan is only resolved for active subscriptions
            val reportedStatus = status
            // For any status other than `ACTIVE`, the plan months stay null.
            val activePlanId = if (reportedStatus == SubscriptionStatus.ACTIVE) {
                resolveActiveSubscriptionPlan(
                    userId = firebaseUser.uid,
                    lastPaymentRequestId = lastPaymentRequestId
                )
            } else {
                null
            }
            // Take the verification flag from Firebase Auth for the account object
            Result.success(
                UserAccount(
                    userId = firebaseUser.uid,
                    email = normalized,
                    isEmailVerified = firebaseUser.isEmailVerified,
                    trialCalculationsUsed = usedCount,
                    trialCalculationsRemaining = remainingCount,
                    subscriptionStatus = reportedStatus,
                    subscriptionExpiresAtMillis = subscriptionExpiresAt,
                    lastPaymentRequestId = lastPaymentRequestId,
                    activePlanMonths = activePlanId
                )
            )
        } catch (e: Exception) {
            // Failures from sign-in, reload, the document read or write, and the plan lookup are
            // all returned as failure.
            Result.failure(e)
        }
    }


    /**
     * Tries the recorded request first, then the newest approved request of the user. Returns the
     * first positive `planMonths` found, or null.
     */
    suspend fun resolveActiveSubscriptionPlan(userId: String, lastPaymentRequestId: String?): Int? {
        // A blank user id returns null without any read.
        if (userId.isBlank()) return null
        if (!lastPaymentRequestId.isNullOrBlank()) {
            try {
                // A failed read of the recorded request is swallowed, and the query below still
                // runs.
                val snapshot = firestore.collection("payment_requests").document(lastPaymentRequestId).get().await()
                // The request must exist and belong to this user. A request of another user is
                // ignored even when it is approved.
                if (snapshot.exists() && snapshot.getString("userId") == userId) {
                    val status = snapshot.getString("status")
                    if (status.equals("approved", ignoreCase = true)) {
                        val months = snapshot.getLong("planMonths")?.toInt()
                        // Zero, negative or missing months do not count. For example, an approved
                        // request with `planMonths = 0` falls through to the query.
                        if (months != null && months > 0) return months
                    }
                }
            } catch (e: Exception) {
                // continue to query below
            }
        }
        try {
            // The newest approved request of the user, by `createdAt`, limited to one document.
            val snapshot = firestore.collection("payment_requests")
                .whereEqualTo("userId", userId)
                .whereEqualTo("status", "approved")
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(1)
                .get().await()
            val document = snapshot.documents.firstOrNull()
            // The owner is checked again even though the query already filters on `userId`.
            if (document != null && document.exists() && document.getString("userId") == userId) {
                val months = document.getLong("planMonths")?.toInt()
                if (months != null && months > 0) return months
            }
        } catch (e: Exception) {
            // No plan could be resolved; fall through to null
        }
        // Reached when no request yields positive months, or when both reads failed.
        return null
    }

    /**
     * Fails when no user is signed in. Otherwise it returns the send outcome.
     */
    suspend fun sendEmailVerification(): Result<Unit> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        currentUser.sendEmailVerification().await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Reloads the user so the verification flag reflects the server, then returns that flag.
     */
    suspend fun reloadUser(): Result<Boolean> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        currentUser.reload().await()
        val isVerified = currentUser.isEmailVerified
        if (isVerified) {
            // Only a true flag is mirrored. `update` fails when the user document is missing, so
            // the result is then a failure even though the user is verified.
            firestore.collection("users").document(currentUser.uid).update(
                "isEmailVerified", true,
                "updatedAt", FieldValue.serverTimestamp()
            ).await()
        }
        Result.success(isVerified)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The address is trimmed before sending. Send errors come back as failure.
     */
    suspend fun sendPasswordReset(email: String): Result<Unit> = try {
        auth.sendPasswordResetEmail(email.trim()).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun signOut() {
        // Does not touch the remember-me flag. `observeAuthState` sees the null user and removes
        // its Firestore listeners.
        auth.signOut()
    }

    /**
     * A null argument leaves that field untouched. An empty display name is written as empty.
     * `updatedAt` is always written.
     */
    suspend fun updateUserProfile(displayName: String?, photoBase64: String?): Result<Unit> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        val updates = mutableMapOf<String, Any>(
            "updatedAt" to FieldValue.serverTimestamp()
        )

        if (displayName != null) {
            // The trimmed name goes to both the document and the Auth profile.
            updates["displayName"] = displayName.trim()
            // Update auth profile as well
            try {
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(displayName.trim())
                    .build()
                // A failed Auth profile update is swallowed, and the Firestore update still runs.
                currentUser.updateProfile(profileUpdates).await()
            } catch (e: Exception) {
                // Auth profile failure does not block the Firestore update
            }
        }

        if (photoBase64 != null) {
            // The photo string is stored exactly as given, without trimming or checks.
            updates["profilePhotoBase64"] = photoBase64
        }

        // `update` fails on a missing user document, and the failure is returned as the result.
        firestore.collection("users").document(currentUser.uid).update(updates).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Holds the profile photo removal and the
    // calculation consumption flow, which checks the user's trial or subscription quota and records
    // the calculation inside a Firestore transaction.

    // ═══ Remove Profile Photo ═══
    // Removes the profile photo Base64 data from Firestore.
    suspend fun removeProfilePhoto(): Result<Unit> {
        // Fails without a signed-in user. Otherwise the outcome of the Firestore update is
        // returned.
        return try {
            val user =
                getAuth().currentUser ?: return Result.failure(IllegalStateException("No authenticated user"))

            // `FieldValue.delete()` removes the field itself rather than storing an empty value. A
            // missing user document makes `update` fail.
            getFirestore().collection("users").document(user.uid)
                .update(
                    "profilePhotoBase64", FieldValue.delete(),
                    "updatedAt", FieldValue.serverTimestamp()
                )
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ═══ Calculation Consumption ═══

    /**
     * Unified, idempotent credit deduction for calculation eligibility
     */
    suspend fun consumeCalculation(
        idempotencyKey: String,
        originCity: String,
        destinationCity: String,
        truckBrand: String,
        hp: Int
    ): CalculationConsumptionResult {
        // A signed-out caller gets `NotAuthenticated` before any network call.
        val user = getAuth().currentUser
            ?: return CalculationConsumptionResult.NotAuthenticated
        // Reloads the user so isEmailVerified reflects the server; the cached flag stays false
        // after the user verifies elsewhere. A failed reload is reported as Error, not thrown.
        try {
            user.reload().await()
        } catch (e: Exception) {
            return CalculationConsumptionResult.Error(e.message ?: "Reload failed")
        }
        // Unverified accounts are stopped before the developer check and before any write.
        if (!user.isEmailVerified) {
            return CalculationConsumptionResult.EmailNotVerified
        }

        val userRef = getFirestore().collection("users").document(user.uid)
        // The calculation document id is the idempotency key. Calling again with the same key
        // finds this document and charges nothing.
        val calcRef = userRef.collection("calculations").document(idempotencyKey)

        // Runs only after the verification check. Any error inside it counts as "not a developer".
        val isDeveloper = checkDeveloperAuthorization(user)
        if (isDeveloper) {
            try {
                val calcSnap = calcRef.get().await()
                // The developer record is written once per key and marked `isDeveloperTest`.
                // Developer calculations never touch the user's counters.
                if (!calcSnap.exists()) {
                    calcRef.set(hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp,
                        "isDeveloperTest" to true
                    )).await()
                }
            } catch (e: Exception) {
                // Failures while recording a developer test calculation are ignored
                return CalculationConsumptionResult.Success
            }
            // Developers get `Success` whether or not the record existed before.
            return CalculationConsumptionResult.Success
        }

        return try {
            // Firestore may rerun this block on contention, so all reads come before any write,
            // and the value of the last attempt is returned.
            getFirestore().runTransaction { transaction ->
                val calcSnap = transaction.get(calcRef)
                // A retry with an already used key returns `Success` without charging again.
                if (calcSnap.exists()) return@runTransaction CalculationConsumptionResult.Success

                val userSnap = transaction.get(userRef)
                // A missing user document is created already charged for this calculation: used 1
                // and remaining 8, with status "trial".
                if (!userSnap.exists()) {
                    transaction.set(userRef, hashMapOf(
                        "userId" to user.uid,
                        "email" to (user.email ?: ""),
                        "isEmailVerified" to user.isEmailVerified,
                        "trialCalculationsUsed" to 1,
                        "trialCalculationsRemaining" to 8,
                        "subscriptionStatus" to "trial",
                        "subscriptionExpiresAt" to null,
                        "createdAt" to Timestamp.now(),
                        "updatedAt" to Timestamp.now()
                    ))
                    transaction.set(calcRef, hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp
                    ))
                    return@runTransaction CalculationConsumptionResult.Success
                }

                // Statuses are parsed by `SubscriptionStatus.fromString`. Only `ACTIVE` skips the
                // trial limit below.
                val status = SubscriptionStatus.fromString(userSnap.getString("subscriptionStatus"))
                val used = userSnap.getLong("trialCalculationsUsed")?.toInt() ?: 0

                // An active subscription still increments `trialCalculationsUsed`, but leaves
                // `trialCalculationsRemaining` unchanged and has no limit.
                if (status == SubscriptionStatus.ACTIVE) {
                    transaction.update(userRef,
                        "trialCalculationsUsed", used + 1,
                        "updatedAt", FieldValue.serverTimestamp()
                    )
                    transaction.set(calcRef, hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp
                    ))
                    return@runTransaction CalculationConsumptionResult.Success
                }

                // Every status other than `ACTIVE` takes the trial path. At 9 or more used
                // calculations the result is `TrialExhausted` and nothing is written.
                if (used >= 9) {
                    return@runTransaction CalculationConsumptionResult.TrialExhausted
                }

                val newUsed = used + 1
                // For example, used 8 gives newUsed 9 and remaining 0. `coerceAtLeast(0)` keeps
                // the stored remaining value from going below zero.
                val newRemaining = (9 - newUsed).coerceAtLeast(0)
                transaction.update(userRef,
                    "trialCalculationsUsed", newUsed,
                    "trialCalculationsRemaining", newRemaining,
                    "updatedAt", FieldValue.serverTimestamp()
                )
                // The calculation record is written in the same transaction as the counter, so a
                // charge and its record are committed together or not at all.
                transaction.set(calcRef, hashMapOf(
                    "calcId" to idempotencyKey,
                    "timestamp" to Timestamp.now(),
                    "originCity" to originCity,
                    "destinationCity" to destinationCity,
                    "truckBrand" to truckBrand,
                    "horsepower" to hp
                ))
                CalculationConsumptionResult.Success
            }.await()
        } catch (e: Exception) {
            // Transaction failures, including ones raised by Firestore after its retries, are
            // reported as `Error` with their message.
            CalculationConsumptionResult.Error(e.message ?: "Transaction failed")
        }
    }

    /**
     * Records the calculation of the trip form under [calculationId]: the licensed, idempotent
     * consumption of one calculation. Form values win over the ids where the form has them.
     */
    suspend fun saveCalculation(
        calculationId: String,
        originId: String,
        destinationId: String,
        truckBrand: String,
        horsepower: Int,
        uiState: TripFormState
    ): CalculationConsumptionResult = consumeCalculation(
        calculationId,
        uiState.originCity?.nameEn ?: originId,
        uiState.destinationCity?.nameEn ?: destinationId,
        uiState.selectedBrand?.displayName ?: truckBrand,
        horsepower
    )

    // ═══ Wallet Channels ═══

    fun getDefaultWallets(): List<WalletChannel> = DEFAULT_WALLETS

    // Wallet channel lookup, the pending payment check and the payment request submission.

    suspend fun getWalletChannels(): List<WalletChannel> {
        // The defaults are the fallback both for a missing config document and for any failure.
        val defaults = defaultWallets
        return try {
            val docStore = firestore.collection("system_config").document("wallets")
            val snapshot = docStore.get().await()
            // A missing config document returns the defaults unchanged.
            if (!snapshot.exists()) return defaults
            // Per-wallet overrides are stored as "<id>_phone", "<id>_name" and "<id>_enabled"
            defaults.map {
                // Each field falls back on its own. For example, a stored `"kpay_phone"` changes
                // only that channel's phone, while its name and enabled flag keep their defaults.
                val number = snapshot.getString("${it.id}_phone") ?: it.recipientPhone
                val name = snapshot.getString("${it.id}_name") ?: it.recipientName
                val active = snapshot.getBoolean("${it.id}_enabled") ?: it.isEnabled
                it.copy(recipientPhone = number, recipientName = name, isEnabled = active)
            }
        } catch (e: Exception) {
            // A read failure also returns the defaults, so callers cannot tell it apart from a
            // missing config.
            defaults
        }
    }

    /**
     * Signed-out callers get a failure before any read. With the default `useServerSource = true`,
     * the check does not answer from the cache.
     */
    suspend fun hasPendingPaymentRequest(useServerSource: Boolean = true): Result<Boolean> {
        val authUser = auth.currentUser ?: return Result.failure(IllegalStateException("User is not signed in"))
        return try {
            // `Source.SERVER` fails when the server cannot be reached. `Source.DEFAULT` may fall
            // back to cached data.
            val source = if (useServerSource) Source.SERVER else Source.DEFAULT
            val hasPending = queryHasPendingPayment(authUser.uid, source)
            Result.success(hasPending)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads every request of the user, with no limit, and filters on the status in code.
     */
    private suspend fun queryHasPendingPayment(userId: String, source: Source = Source.SERVER): Boolean {
        val snapshot = firestore.collection("payment_requests")
            .whereEqualTo("userId", userId)
            .get(source)
            .await()
        // The status match ignores letter case, so "Pending" also counts.
        return snapshot.documents.any { doc ->
            doc.exists() && doc.getString("status")?.equals("pending", ignoreCase = true) == true
        }
    }

    /**
     * The Firestore writes, the pending check, the token fetch and the id generation are all
     * passed in as functions, so `executePaymentSubmission` itself does no Firestore work.
     */
    suspend fun submitPaymentRequest(submission: PaymentSubmission): Result<PaymentRecord> {
        val authUser = auth.currentUser ?: return Result.failure(IllegalStateException("User is not signed in"))
        val userId = authUser.uid
        val email = authUser.email.orEmpty()
        // Writes to `payment_requests/{id}`, and `set` replaces any document already at that id.
        val persistPaymentRecord: suspend (String, Map<String, Any>) -> Unit = { paymentId, recordData ->
            firestore.collection("payment_requests")
                .document(paymentId)
                .set(recordData)
                .await()
        }
        // The mirror copy goes to `users/{uid}/payments/{id}` with the same data.
        val persistUserPaymentRecord: suspend (String, Map<String, Any>) -> Unit = { paymentId, recordData ->
            firestore.collection("users")
                .document(authUser.uid)
                .collection("payments")
                .document(paymentId)
                .set(recordData)
                .await()
        }
        // The pending check must reach the server; any failure is reported as a network error
        val executeSubmission: suspend () -> Boolean = {
            try {
                // Always reads from the server. Because the check runs inside the per-user lock
                // after the previous submission's write was awaited, a second quick tap sees the
                // first request as pending.
                queryHasPendingPayment(authUser.uid, Source.SERVER)
            } catch (e: Exception) {
                // Wrapping the error lets `executePaymentSubmission` pass it back unchanged
                // through its dedicated catch, instead of turning it into a generic failure.
                throw PaymentVerificationNetworkException(
                    "ငွေလွှဲအခြေအနေ စစ်ဆေးရန် အင်တာနက်ချိတ်ဆက်မှု လိုအပ်ပါသည်။ / Internet connection is required to verify payment status before submitting.",
                    e
                )
            }
        }
        // Only a pending request is written here: the licence is activated outside the app, when
        // an administrator approves the request.
        return executePaymentSubmission(
            userId = userId,
            userEmail = email,
            submission = submission,
            saveRootPayment = persistPaymentRecord,
            saveMirrorPayment = persistUserPaymentRecord,
            fetchIdToken = { fetchIdToken(authUser) },
            requestIdGenerator = { "pay_${UUID.randomUUID().toString().replace("-", "").take(16)}" },
            tokenTimeoutMs = 10_000L,
            hasPendingPaymentCheck = executeSubmission
        )
    }


    // Validates, stores the payment request and dispatches the alert for it
    internal suspend fun executePaymentSubmission(
        userId: String,
        userEmail: String,
        submission: PaymentSubmission,
        saveRootPayment: suspend (String, Map<String, Any>) -> Unit, // requestId, data
        saveMirrorPayment: suspend (String, Map<String, Any>) -> Unit, // requestId, data
        fetchIdToken: suspend () -> String?,
        requestIdGenerator: () -> String,
        tokenTimeoutMs: Long,
        hasPendingPaymentCheck: (suspend () -> Boolean)?
    ): Result<PaymentRecord> {
        // `matches` must cover the whole string: "0427" passes, while "427", "04275" and "04a7"
        // fail. It returns before the lock is taken.
        if (!submission.last4Digits.matches(Regex("^[0-9]{4}$"))) {
            return Result.failure(IllegalArgumentException("Last 4 digits of Transaction ID must be exactly 4 numeric digits."))
        }
        // A receipt counts as attached when the Base64 string is non-blank or the bytes are
        // non-null. An empty byte array also passes this check.
        if (submission.receiptImageBase64.isNullOrBlank() && submission.receiptImageBytes == null) {
            return Result.failure(IllegalArgumentException("Please select and attach your payment receipt screenshot."))
        }

        // Prevent double-tap bypass: serialize per-userId so only one submission runs at a time
        return submissionLockFor(userId).withLock {
            // The early `return`s below leave `withLock`, which is inline, and the lock is still
            // released.
            try {
                // Check for existing pending payment before submitting
                val hasPending = hasPendingPaymentCheck != null && hasPendingPaymentCheck()
                if (hasPending) {
                    // A pending request stops the submission before any id is generated or any
                    // write happens.
                    return Result.failure(PendingPaymentExistsException("စစ်ဆေးဆဲ ငွေလွှဲတောင်းဆိုမှု တစ်ခု ရှိနေပြီးသားဖြစ်ပါသည်။ ထပ်မံပေးပို့၍ မရသေးပါ။ / You already have a pending payment request awaiting review."))
                }

                // `submitPaymentRequest` generates "pay_" followed by the first 16 hex characters
                // of a dash-free UUID, 20 characters in total.
                val generatedId = requestIdGenerator()
                // The receipt falls back from the Base64 string to encoded bytes to an empty
                // string. The file name defaults to "receipt.jpg".
                val paymentData = hashMapOf(
                    "requestId" to generatedId,
                    "userId" to userId,
                    "userEmail" to userEmail,
                    "planMonths" to submission.planMonths,
                    "amountMmk" to submission.amountMmk,
                    "walletId" to submission.walletChannel.id,
                    "walletName" to submission.walletChannel.name,
                    "recipientName" to submission.walletChannel.recipientName,
                    "recipientPhone" to submission.walletChannel.recipientPhone,
                    "last4Digits" to submission.last4Digits,
                    // Raw bytes given without a Base64 string are stored as Base64.
                    "receiptImageBase64" to (submission.receiptImageBase64?.takeIf { it.isNotBlank() }
                        ?: submission.receiptImageBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) } ?: ""),
                    "receiptFileName" to (submission.receiptFileName ?: "receipt.jpg"),
                    "status" to "pending",
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )

                // 1. Save the root payment request
                saveRootPayment(generatedId, paymentData)

                // 2. Save the mirror copy; failures here do not fail the submission
                try {
                    // The root record is already saved by this point, so a failed mirror write
                    // still returns success.
                    saveMirrorPayment(generatedId, paymentData)
                } catch (ignore: Exception) {
                    // Ignore errors on mirror save
                }

                // Synchronized check-and-add so each requestId is notified only once
                val shouldNotify: Boolean
                // Checking and adding under one monitor means two concurrent paths can never both
                // decide to notify for the same id.
                synchronized(dispatchedNotificationIds) {
                    // `add` returns false when the id is already present, which marks the request
                    // as already notified.
                    shouldNotify = dispatchedNotificationIds.add(generatedId)
                    if (shouldNotify) {
                        // Evict the oldest entry if the set grows too large
                        if (dispatchedNotificationIds.size > 200) {
                            // The iterator follows insertion order, so the first element is the
                            // oldest. For example, adding a 201st id drops the oldest and brings
                            // the size back to 200.
                            val iter = dispatchedNotificationIds.iterator()
                            if (iter.hasNext()) { iter.next(); iter.remove() }
                        }
                    }
                }
                if (!shouldNotify) {
                    // Only a log line is written for a duplicate. The submission still succeeds.
                    telegramAlertService.logSanitized(true, "Notification already dispatched [requestId=$generatedId]. Skipping duplicate request.")
                } else {
                    // 3. Launch the alert without blocking the submission; its Job is kept
                    lastNotificationJob = notificationScope.launch {
                        // The job runs on `notificationScope`, so the submission returns without
                        // waiting for it, and the lock is released while the alert may still be
                        // running.
                        try {
                            // Fetches the ID token with an explicit timeout so the call cannot hang,
                            // then posts the alert; a null, blank or late token skips the alert
                            // and is only logged.
                            dispatchPaymentSubmission(
                                tokenTimeoutMs = tokenTimeoutMs,
                                repository = this@AuthAndLicensingRepository,
                                requestId = generatedId,
                                fetchIdToken = fetchIdToken
                            )
                        } catch (e: Exception) {
                            // An alert failure is only logged. It never changes the
                            // already-returned submission result.
                            telegramAlertService.logSanitized(true, "Secondary alert send failed/timed out for $generatedId: ${e.localizedMessage}")
                        }
                    }
                }

                // createdAtMillis comes from the device clock, while the stored createdAt is a server
                // timestamp, so the two can differ.
                val record = PaymentRecord(
                    requestId = generatedId,
                    userId = userId,
                    userEmail = userEmail,
                    planMonths = submission.planMonths,
                    amountMmk = submission.amountMmk,
                    walletId = submission.walletChannel.id,
                    walletName = submission.walletChannel.name,
                    recipientName = submission.walletChannel.recipientName,
                    recipientPhone = submission.walletChannel.recipientPhone,
                    last4Digits = submission.last4Digits,
                    status = "pending",
                    createdAtMillis = System.currentTimeMillis()
                )

                // The success result is built from the submitted values, not read back from
                // Firestore.
                Result.success(record)
            } catch (e: PendingPaymentExistsException) {
                // The two dedicated exceptions are returned as they are, so their messages reach
                // the caller unchanged.
                Result.failure(e)
            } catch (e: PaymentVerificationNetworkException) {
                Result.failure(e)
            } catch (e: Exception) {
                // The message is chosen by substring checks on the error text: permission denied,
                // document too large, or otherwise the localized message.
                val msg = when {
                    e.message?.contains("PERMISSION_DENIED", ignoreCase = true) == true -> "ငွေလွှဲပြေစာ ပေးပို့ခွင့် မရရှိသေးပါ။ ကျေးဇူးပြု၍ အကောင့်ဝင်ရောက်မှုကို ပြန်လည်စစ်ဆေးပါ။ / Payment submission permission denied. Please verify your account sign-in."
                    e.message?.contains("exceeds the maximum allowed size", ignoreCase = true) == true -> "ဓာတ်ပုံဖိုင် အရွယ်အစား ကြီးလွန်းပါသည်။ ကျေးဇူးပြု၍ အခြားဓာတ်ပုံ ရွေးချယ်ပါ။ / Image file size too large."
                    else -> e.localizedMessage ?: "ငွေလွှဲအထောက်အထား ပေးပို့ခြင်း မအောင်မြင်ပါ။ / Submission failed. Please try again."
                }
                // The original exception is kept as the cause of the new one.
                Result.failure(Exception(msg, e))
            }
        }
    }



    // --- Payment System ---
    /**
     * Thrown when a payment-verification read cannot be completed at the
     * network/backend level.
     */
    class PaymentVerificationNetworkException(
        message: String,
        cause: Throwable? = null
    ) : IllegalStateException(message, cause)

    /**
     * Observes the latest payment request status as a Flow.
     */
    fun observeLatestPaymentRequest(): Flow<PaymentRecord?> = callbackFlow {
        /**
         * The user is read once, when collection starts, so the flow does not follow a later
         * sign-in or sign-out.
         */
        val currentUser = auth.currentUser
        if (currentUser == null) {
            // With no user, a single null is emitted and the flow completes.
            trySend(null)
            close()
            return@callbackFlow
        }
        /**
         * Only the newest request of the user, by `createdAt`.
         */
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("userId", currentUser.uid)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(1)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null || snapshot.isEmpty) {
                    // Errors, null snapshots and empty results all emit null, so a collector
                    // cannot tell them apart.
                    trySend(null)
                    return@addSnapshotListener
                }
                val record = snapshot.documents.firstOrNull()?.let { doc ->
                    if (!doc.exists()) return@let null
                    // Missing fields fall back to defaults: 3 plan months, amount 15000, status
                    // "pending", and the device clock for `createdAt`.
                    PaymentRecord(
                        requestId = doc.getString("requestId") ?: doc.id,
                        userId = doc.getString("userId") ?: currentUser.uid,
                        userEmail = doc.getString("userEmail") ?: (currentUser.email ?: ""),
                        planMonths = doc.getLong("planMonths")?.toInt() ?: 3,
                        amountMmk = doc.getLong("amountMmk") ?: 15000L,
                        walletId = doc.getString("walletId") ?: "",
                        walletName = doc.getString("walletName") ?: "",
                        recipientName = doc.getString("recipientName") ?: "ALEX SAMPLE",
                        recipientPhone = doc.getString("recipientPhone") ?: "09000000000",
                        last4Digits = doc.getString("last4Digits") ?: "",
                        status = doc.getString("status") ?: "pending",
                        createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
                        rejectionReason = doc.getString("rejectionReason")
                            ?: doc.getString("rejection_reason")
                            ?: doc.getString("adminNotes")
                    )
                }
                // A document that does not exist emits null, like an empty result.
                trySend(record)
            }
        /**
         * Removing the registration when the collector cancels stops the query listener.
         */
        awaitClose { registration.remove() }
    }

    /**
     * Observes the current user's ten most recent payment requests.
     */
    fun observePaymentRequests(): Flow<List<PaymentRecord>> = callbackFlow {
        // As with `observeLatestPaymentRequest`, the user is read only once, at the start.
        val currentUser = auth.currentUser
        if (currentUser == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("userId", currentUser.uid)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(10)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) {
                    // An error emits an empty list, the same as having no requests.
                    trySend(emptyList())
                    return@addSnapshotListener
                }
                // Documents that do not exist are skipped. The same per-field defaults as in
                // `observeLatestPaymentRequest` apply.
                val records = snapshot.documents.mapNotNull { doc ->
                    if (!doc.exists()) return@mapNotNull null
                    PaymentRecord(
                        requestId = doc.getString("requestId") ?: doc.id,
                        userId = doc.getString("userId") ?: currentUser.uid,
                        userEmail = doc.getString("userEmail") ?: (currentUser.email ?: ""),
                        planMonths = doc.getLong("planMonths")?.toInt() ?: 3,
                        amountMmk = doc.getLong("amountMmk") ?: 15000L,
                        walletId = doc.getString("walletId") ?: "",
                        walletName = doc.getString("walletName") ?: "",
                        recipientName = doc.getString("recipientName") ?: "ALEX SAMPLE",
                        recipientPhone = doc.getString("recipientPhone") ?: "09000000000",
                        last4Digits = doc.getString("last4Digits") ?: "",
                        status = doc.getString("status") ?: "pending",
                        createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
                        rejectionReason = doc.getString("rejectionReason")
                            ?: doc.getString("rejection_reason")
                            ?: doc.getString("adminNotes")
                    )
                }
                // Each snapshot emits the whole list again, newest first, with at most ten
                // entries.
                trySend(records)
            }
        awaitClose { registration.remove() }
    }

    /**
     * Observes the given user's recent payment requests and evaluates them for payment verification.
     */
    fun observeServerConfirmedLatestPayment(userId: String): kotlinx.coroutines.flow.Flow<ServerPaymentObservation> = kotlinx.coroutines.flow.callbackFlow {
        // Keyed on the given `userId` rather than the signed-in user. Every snapshot of the ten
        // newest requests is handed to `evaluateServerPaymentSnapshot`.
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("userId", userId)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(10)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // A listener error and a null snapshot both emit `Unresolved`.
                    trySend(ServerPaymentObservation.Unresolved)
                } else if (snapshot == null) {
                    trySend(ServerPaymentObservation.Unresolved)
                } else {
                    val records = snapshot.documents.mapNotNull { doc ->
                        if (!doc.exists()) return@mapNotNull null
                        // The mapping uses the passed `userId` as the fallback owner.
                        doc.toPaymentRecord(userId)
                    }

                    // The list passed on is newest first, as ordered by the query.
                    trySend(evaluateServerPaymentSnapshot(records))
                }
            }
        awaitClose { registration.remove() }
    }

    /**
     * Strict server-direct fetch for payment requests.
     *
     * Reads the user's ten most recent payment requests with Source.SERVER and
     * evaluates them; a blank user id or any failure yields Unresolved.
     */
    suspend fun fetchServerConfirmedLatestPayment(userId: String): ServerPaymentObservation {
        // A blank id returns `Unresolved` without reading anything.
        if (userId.isBlank()) return ServerPaymentObservation.Unresolved
        return try {
            // `Source.SERVER` makes an unreachable server fail into the catch, instead of
            // answering from the cache.
            val snapshot = firestore.collection("payment_requests")
                .whereEqualTo("userId", userId)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(10)
                .get(Source.SERVER)
                .await()
            val records = snapshot.documents.mapNotNull { doc ->
                if (!doc.exists()) return@mapNotNull null
                // Mapped the same way as the listener version, so both paths evaluate identical
                // records.
                doc.toPaymentRecord(userId)
            }
            evaluateServerPaymentSnapshot(records)
        } catch (e: Exception) {
            // Any read failure yields `Unresolved`, never an exception.
            ServerPaymentObservation.Unresolved
        }
    }

    /**
     * The server-only check of the user's payment requests, as the pending recheck on resume uses
     * it: the same as [fetchServerConfirmedLatestPayment].
     */
    suspend fun fetchServerPaymentObservation(userId: String): ServerPaymentObservation =
        fetchServerConfirmedLatestPayment(userId)

    /**
     * Differs from the inline mappers in two fallbacks: `userEmail` defaults to an empty string
     * instead of the signed-in user's email, and a missing `createdAt` becomes 0 instead of the
     * device clock.
     */
    internal fun DocumentSnapshot.toPaymentRecord(fallbackUserId: String): PaymentRecord {
        // `rejectionReason` checks three fields in order and takes the first one present.
        return PaymentRecord(
            requestId = getString("requestId") ?: id,
            userId = getString("userId") ?: fallbackUserId,
            userEmail = getString("userEmail") ?: "",
            planMonths = getLong("planMonths")?.toInt() ?: 3,
            amountMmk = getLong("amountMmk") ?: 15000L,
            walletId = getString("walletId") ?: "",
            walletName = getString("walletName") ?: "",
            recipientName = getString("recipientName") ?: "ALEX SAMPLE",
            recipientPhone = getString("recipientPhone") ?: "09000000000",
            last4Digits = getString("last4Digits") ?: "",
            status = getString("status") ?: "pending",
            createdAtMillis = getTimestamp("createdAt")?.toDate()?.time ?: 0L,
            rejectionReason = getString("rejectionReason")
                ?: getString("rejection_reason")
                ?: getString("adminNotes")
        )
    }


    // Outcome of a token fetch attempt, with the time it took.
    internal sealed class TokenFetchOutcome {
        /**
         * Each outcome carries the elapsed milliseconds of the attempt.
         */
        data class Success(val token: String, val elapsedMs: Long) : TokenFetchOutcome()
        data class BlankOrNull(val elapsedMs: Long) : TokenFetchOutcome()
        /**
         * Keeps the configured timeout next to the measured time.
         */
        data class TimedOut(val timeoutMs: Long, val elapsedMs: Long) : TokenFetchOutcome()
        /**
         * Carries the exception's name rather than the exception itself.
         */
        data class Failed(val exceptionName: String, val elapsedMs: Long) : TokenFetchOutcome()
    }

    /**
     * Returned by `executePaymentSubmission` when a pending request already exists. It has its own
     * catch clause there, which passes it through unchanged.
     */
    class PendingPaymentExistsException(message: String) : IllegalStateException(message)
}
