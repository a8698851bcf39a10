package com.example.data

import com.example.model.VehicleNotificationItem
import com.google.firebase.firestore.FieldValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

// This file shows part 7 of 10 of the VehicleFirestoreBackend class: the notification
// operations that load notifications, mark one as read, and mark all unread ones as read.
// The members below are declared in other parts and are used here:
//   fun getAuth(): FirebaseAuth
//   fun getFirestore(): FirebaseFirestore
//   private fun requireSignedInUid(expectedUid: String): String
//   private fun decodeNotification(doc: DocumentSnapshot): VehicleNotificationItem?
//   fun logFirestoreError(operation: String, path: String, t: Throwable)
class VehicleFirestoreBackend : VehicleMarketplaceBackend {

    companion object

    override suspend fun loadNotifications(ownerUid: String): Result<List<VehicleNotificationItem>> = withContext(Dispatchers.IO) {
        try {
            // A signed-out user or blank uid gets an empty list, not a failure.
            if (getAuth().currentUser == null || ownerUid.isBlank()) {
                return@withContext Result.success(emptyList())
            }
            val uid = requireSignedInUid(ownerUid)
            val snapshot = getFirestore().collection("vehicle_notifications")
                .whereEqualTo("ownerUid", uid)
                .limit(100)
                .get()
                .await()
            // Documents that fail to decode are dropped. Sorting, newest first, happens on the
            // client after the 100-document limit.
            val items = snapshot.documents.mapNotNull { decodeNotification(it) }
                .sortedByDescending { it.createdAtMillis }
            Result.success(items)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("loadNotifications", "vehicle_notifications", t)
            Result.failure(t)
        }
    }

    override suspend fun markNotificationRead(ownerUid: String, notificationId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Called only for its check; the returned uid is unused.
            requireSignedInUid(ownerUid)
            getFirestore().collection("vehicle_notifications").document(notificationId)
                .update(
                    mapOf(
                        "isRead" to true,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
                .await()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("markNotificationRead", "vehicle_notifications/$notificationId", t)
            Result.failure(t)
        }
    }

    override suspend fun markAllNotificationsRead(ownerUid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val uid = requireSignedInUid(ownerUid)
            // Only up to 200 documents are read, so one call marks at most the unread ones among
            // those.
            val snapshot = getFirestore().collection("vehicle_notifications")
                .whereEqualTo("ownerUid", uid)
                .limit(200)
                .get()
                .await()
            // Comparing with false skips documents whose isRead is missing, so they are never
            // updated.
            val unread = snapshot.documents.filter { it.getBoolean("isRead") == false }
            // With nothing unread, no write is made and the call still succeeds.
            if (unread.isNotEmpty()) {
                val batch = getFirestore().batch()
                unread.forEach { doc ->
                    batch.update(
                        doc.reference,
                        mapOf(
                            "isRead" to true,
                            "updatedAt" to FieldValue.serverTimestamp()
                        )
                    )
                }
                // A batch commits atomically: either every update applies or none does.
                batch.commit().await()
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logFirestoreError("markAllNotificationsRead", "vehicle_notifications", t)
            Result.failure(t)
        }
    }

}
