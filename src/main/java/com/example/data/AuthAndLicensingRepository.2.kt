package com.example.data

import com.example.model.AuthState
import com.example.model.SubscriptionStatus
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class AuthAndLicensingRepository {

    // Observes the signed-in user's auth state and keeps the related
    // Firestore listeners in step with it.
    fun observeAuthState(): Flow<AuthState> = callbackFlow {
        // Serialises every state-machine call, since the auth listener, the ID-token callback and
        // the snapshot listeners each call into it.
        val lock = Any()
        val stateMachine = AccountObservationStateMachine()
        var developerDocumentListener: ListenerRegistration? = null
        var userDocumentListener: ListenerRegistration? = null
        var paymentDocumentListener: ListenerRegistration? = null
        // Key of the attached payment listener: a request id, or "__latest_approved__" for the
        // latest-approved query. Lets repeated syncs keep the existing listener.
        var paymentRequestId: String? = null


        fun clearFirestoreListeners() {
            developerDocumentListener?.remove()
            developerDocumentListener = null
            userDocumentListener?.remove()
            userDocumentListener = null
            paymentDocumentListener?.remove()
            paymentDocumentListener = null
            // Reset so the next sync attaches a fresh payment listener.
            paymentRequestId = null
        }

        fun syncPaymentRequestListener(
            user: FirebaseUser,
            subscriptionStatus: SubscriptionStatus?,
            lastPaymentRequestId: String?
        ) {
            // Payment plans are only tracked while the subscription is ACTIVE. Any other status,
            // including null, drops the listener.
            if (subscriptionStatus != SubscriptionStatus.ACTIVE) {
                paymentDocumentListener?.remove()
                paymentDocumentListener = null
                paymentRequestId = null
                return
            }
            if (lastPaymentRequestId != null) {
                // Same request id as the attached listener, so it is kept as is.
                if (paymentRequestId == lastPaymentRequestId) return
                paymentRequestId = lastPaymentRequestId
                paymentDocumentListener?.remove()
                val pr = getFirestore()
                    .collection("payment_requests")
                    .document(lastPaymentRequestId)
                paymentDocumentListener = pr.addSnapshotListener { snapshot, error ->
                    val next = synchronized(lock) {
                        when {
                            error != null ->
                                stateMachine.onPaymentPlanChanged(user.uid, null, true)
                            snapshot == null || !snapshot.exists() ->
                                stateMachine.onPaymentPlanChanged(user.uid, null, false)
                            else -> {
                                val requestUserId = snapshot.getString("userId")
                                val requestStatus = snapshot.getString("status")
                                val plan = snapshot.getLong("planMonths")?.toInt()
                                // A plan counts only if the request belongs to this user and its
                                // status is "approved" in any letter case. Otherwise null is
                                // reported.
                                val activePlan = plan.takeIf {
                                    requestUserId == user.uid &&
                                        requestStatus.equals("approved", ignoreCase = true)
                                }
                                stateMachine.onPaymentPlanChanged(user.uid, activePlan, false)
                            }
                        }
                    }
                    // A null result sends nothing. trySend does not suspend inside the callback.
                    next?.let { trySend(it) }
                }
            } else {
                // Without a known request id, follow the user's latest approved request.
                if (paymentRequestId == "__latest_approved__") return
                paymentRequestId = "__latest_approved__"
                paymentDocumentListener?.remove()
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
                            val candidate = snapshot?.documents?.firstOrNull()
                            // The query already filters on userId, but the result is checked
                            // against this user again before its plan is used.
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

        fun attachFirestoreListener(user: FirebaseUser) {
            // Drops the listeners from any previous user before new ones are attached.
            clearFirestoreListeners()
            // false reuses the cached token when possible. Either the "developer" or the "admin"
            // claim counts.
            user.getIdToken(false).addOnSuccessListener { tokenResult ->
                val hasDevClaim = tokenResult.claims["developer"] == true ||
                    tokenResult.claims["admin"] == true
                synchronized(lock) {
                    stateMachine.onIdTokenDevClaimResolved(user.uid, hasDevClaim)
                }?.let { trySend(it) }
            }

            val developerRef = getFirestore()
                .collection("developer_access")
                .document(user.uid)
            developerDocumentListener = developerRef.addSnapshotListener { snapshot, error ->
                val next = synchronized(lock) {
                    if (error != null) {
                        stateMachine.onDeveloperAllowlistChanged(user.uid, hasAllowlist = false, hadError = true)
                    } else {
                        val enabled = if (snapshot != null && snapshot.exists()) {
                            // An existing document without an "enabled" field counts as enabled. A
                            // missing document counts as not allowlisted.
                            snapshot.getBoolean("enabled") ?: true
                        } else {
                            false
                        }
                        stateMachine.onDeveloperAllowlistChanged(user.uid, enabled, hadError = false)
                    }
                }
                next?.let { trySend(it) }
            }

            val userRef = getFirestore().collection("users").document(user.uid)
            userDocumentListener = userRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    synchronized(lock) { stateMachine.onUserSnapshotError(user.uid) }?.let { trySend(it) }
                    return@addSnapshotListener
                }
                // A null snapshot with no error carries nothing to apply.
                if (snapshot == null) return@addSnapshotListener

                val exists = snapshot.exists()
                val fields = if (exists) {
                    val used = snapshot.getLong("trialCalculationsUsed")?.toInt() ?: 0
                    val remaining = snapshot.getLong("trialCalculationsRemaining")?.toInt()
                        ?: (9 - used)
                    UserSnapshotFields(
                        trialCalculationsUsed = used,
                        trialCalculationsRemaining = remaining,
                        subscriptionStatus = SubscriptionStatus.fromString(
                            snapshot.getString("subscriptionStatus")
                        ),
                        subscriptionExpiresAt = snapshot.getTimestamp("subscriptionExpiresAt")?.toDate()?.time,
                        accountCreatedAt = snapshot.getTimestamp("createdAt")?.toDate()?.time
                            ?: System.currentTimeMillis(),
                        displayName = snapshot.getString("displayName"),
                        fullName = snapshot.getString("fullName"),
                        profilePhotoBase64 = snapshot.getString("profilePhotoBase64"),
                        lastPaymentRequestId = snapshot.getString("lastPaymentRequestId")
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                    )
                } else {
                    null
                }

                val (next, account) = synchronized(lock) {
                    val state = stateMachine.onUserSnapshotReceived(
                        uid = user.uid,
                        email = user.email.orEmpty(),
                        authDisplayName = user.displayName.orEmpty(),
                        isEmailVerified = user.isEmailVerified,
                        exists = exists,
                        fromCache = snapshot.metadata.isFromCache,
                        fields = fields
                    )
                    // The account is taken out under the lock so the payment listener can be
                    // synced outside it.
                    state to (state as? AuthState.Authenticated)?.account
                }
                // Runs before the state is sent, and only for an Authenticated state.
                account?.let { syncPaymentRequestListener(user, it.subscriptionStatus, it.lastPaymentRequestId) }
                next?.let { trySend(it) }
            }
        }

        fun handleAuthUser(user: FirebaseUser?) {
            val (next, shouldLoadDocuments) = synchronized(lock) {
                stateMachine.onAuthUserChanged(
                    uid = user?.uid,
                    email = user?.email.orEmpty(),
                    authDisplayName = user?.displayName.orEmpty(),
                    isEmailVerified = user?.isEmailVerified ?: false
                )
            }
            when {
                user == null -> clearFirestoreListeners()
                // Documents are loaded only when the state machine reports they are needed.
                shouldLoadDocuments -> attachFirestoreListener(user)
            }
            next?.let { trySend(it) }
        }

        val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            handleAuthUser(firebaseAuth.currentUser)
        }

        getAuth().addAuthStateListener(authListener)
        // Handles the user already signed in at collection time, without waiting for an auth
        // callback.
        handleAuthUser(getAuth().currentUser)

        // Runs when the collector cancels or closes the flow. It removes the auth listener and
        // every Firestore listener.
        awaitClose {
            getAuth().removeAuthStateListener(authListener)
            clearFirestoreListeners()
        }
    }

}
