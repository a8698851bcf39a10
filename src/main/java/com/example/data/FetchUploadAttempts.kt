/*
 * Suspends until Firestore returns vehicle_upload_attempts documents whose ownerUid equals uid,
 * capped at five; no ordering is requested.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

internal suspend fun VehicleFirestoreBackend.fetchUploadAttempts(
    uid: String,
): QuerySnapshot {
    return firestore.collection("vehicle_upload_attempts")
        .whereEqualTo("ownerUid", uid)
        .limit(5)
        .get()
        .await()
}
