package com.example.data

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Listens to the user's latest payment requests via real-time Firestore snapshots,
 * including metadata-only changes.
 *
 * Each server-sourced [QuerySnapshot] is mapped to payment records and evaluated with
 * [evaluateServerPaymentSnapshot]; errors and cache-sourced snapshots emit
 * [ServerPaymentObservation.Unresolved]. The listener is removed when the channel closes.
 */
internal suspend fun ProducerScope<ServerPaymentObservation>.observeLatestServerConfirmedPayment(
    userId: String,
    repository: AuthAndLicensingRepository
) {
    // A blank userId emits one Unresolved and closes the channel without registering a listener.
    if (userId.isBlank()) {
        trySend(ServerPaymentObservation.Unresolved)
        close()
        return
    }

    // Emitted first so collectors have a value before the first snapshot arrives.
    trySend(ServerPaymentObservation.Unresolved)
    val query = repository.firestore.collection("payment_requests")
        .whereEqualTo("userId", userId)
        .orderBy("createdAt", Query.Direction.DESCENDING)
        .limit(10)

    // INCLUDE fires again when a snapshot changes from cache to server with unchanged data, so
    // confirmation is not missed.
    val registration = query.addSnapshotListener(
        com.google.firebase.firestore.MetadataChanges.INCLUDE,
        EventListener { snapshots, error ->
            if (error == null && snapshots != null && !snapshots.metadata.isFromCache) {
                val records = snapshots.documents.mapNotNull { document ->
                    if (document.exists()) with(repository) { document.toPaymentRecord(userId) } else null
                }
                trySend(evaluateServerPaymentSnapshot(records))
            } else {
                trySend(ServerPaymentObservation.Unresolved)
            }
        }
    )

    // Keeps the producer suspended until the channel closes, then unregisters the listener.
    awaitClose { registration.remove() }
}
