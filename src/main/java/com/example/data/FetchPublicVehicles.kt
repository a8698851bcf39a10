/*
 * Suspends until Firestore returns every vehicles_public document whose ownerUid equals uid.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

internal suspend fun VehicleFirestoreBackend.fetchPublicVehicles(uid: String): QuerySnapshot =
    firestore.collection("vehicles_public")
        .whereEqualTo("ownerUid", uid)
        .get()
        .await()
