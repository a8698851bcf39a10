/*
 * Suspends until Firestore returns every vehicles_private document whose ownerUid equals uid.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.tasks.await

internal suspend fun VehicleFirestoreBackend.fetchPrivateVehicles(uid: String): QuerySnapshot =
    firestore.collection("vehicles_private")
        .whereEqualTo("ownerUid", uid)
        .get()
        .await()
