package com.example.data

import com.example.model.PaymentRecord
import com.example.model.WalletChannel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class AuthAndLicensingRepository {

    // --- Payment System ---
    companion object {
        val DEFAULT_WALLETS: List<WalletChannel>
    }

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
         * The user is read once when collection starts. Signing in or out later does not re-run
         * the query until the flow is collected again.
         */
        val currentUser = auth.currentUser
        if (currentUser == null) {
            trySend(null)
            // The channel must be closed before returning, because a callbackFlow block that ends
            // without awaitClose or a closed channel throws IllegalStateException.
            close()
            return@callbackFlow
        }
        /**
         * Equality on userId plus ordering on createdAt needs a Firestore composite index on those
         * two fields.
         */
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("userId", currentUser.uid)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(1)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null || snapshot.isEmpty) {
                    // Listener errors and an empty result both emit null, so collectors cannot
                    // tell a failure from "no request".
                    trySend(null)
                    return@addSnapshotListener
                }
                // limit(1) means at most one document, so firstOrNull is the newest request or
                // null.
                val record = snapshot.documents.firstOrNull()?.let { doc ->
                    if (!doc.exists()) return@let null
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
                        createdAt = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
                        rejectionReason = doc.getString("rejectionReason")
                            ?: doc.getString("rejection_reason")
                            ?: doc.getString("adminNotes")
                    )
                }
                trySend(record)
            }
        /**
         * Removing the registration when the collector cancels stops the snapshot listener.
         * Without it the listener would keep firing into a closed channel.
         */
        awaitClose { registration.remove() }
    }

    /**
     * Observes the current user's ten most recent payment requests.
     */
    fun observePaymentRequests(): Flow<List<PaymentRecord>> = callbackFlow {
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
                    // A listener error emits an empty list, the same as a user with no requests.
                    trySend(emptyList())
                    return@addSnapshotListener
                }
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
                        createdAt = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
                        rejectionReason = doc.getString("rejectionReason")
                            ?: doc.getString("rejection_reason")
                            ?: doc.getString("adminNotes")
                    )
                }
                trySend(records)
            }
        awaitClose { registration.remove() }
    }

    /**
     * Observes the given user's recent payment requests and evaluates them for payment verification.
     */
    fun observeServerConfirmedLatestPayment(userId: String): kotlinx.coroutines.flow.Flow<ServerPaymentObservation> = kotlinx.coroutines.flow.callbackFlow {
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("userId", userId)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(10)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Errors and null snapshots both map to Unresolved and never to a negative
                    // result. The listener keeps running afterwards.
                    trySend(ServerPaymentObservation.Unresolved)
                } else if (snapshot == null) {
                    trySend(ServerPaymentObservation.Unresolved)
                } else {
                    val records = snapshot.documents.mapNotNull { doc ->
                        if (!doc.exists()) return@mapNotNull null
                        doc.toPaymentRecord(userId)
                    }

                    // Only existing documents are passed on, newest first, capped at ten.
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
        // A blank id returns Unresolved without sending any query.
        if (userId.isBlank()) return ServerPaymentObservation.Unresolved
        return try {
            // Source.SERVER never answers from the local cache, so offline or backend failures
            // throw and end up as Unresolved below.
            val snapshot = firestore.collection("payment_requests")
                .whereEqualTo("userId", userId)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(10)
                .get(Source.SERVER)
                .await()
            val records = snapshot.documents.mapNotNull { doc ->
                if (!doc.exists()) return@mapNotNull null
                doc.toPaymentRecord(userId)
            }
            evaluateServerPaymentSnapshot(records)
        } catch (e: Exception) {
            ServerPaymentObservation.Unresolved
        }
    }

    /**
     * Missing createdAt becomes 0L here, so such a record reads as the oldest, while the inline
     * mappers use the current time. A missing userEmail stays "" because no signed-in user is
     * consulted.
     */
    internal fun DocumentSnapshot.toPaymentRecord(fallbackUserId: String): PaymentRecord {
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
            createdAt = getTimestamp("createdAt")?.toDate()?.time ?: 0L,
            rejectionReason = getString("rejectionReason")
                ?: getString("rejection_reason")
                ?: getString("adminNotes")
        )
    }

}
