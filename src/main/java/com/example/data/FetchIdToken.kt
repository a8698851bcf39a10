/*
 * Awaits the user's ID token without forcing a refresh, returning its token string or null.
 */
package com.example.data

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

internal suspend fun fetchIdToken(user: FirebaseUser): String? =
    user.getIdToken(false).await()?.token
