package com.example.data

import com.example.model.SubscriptionStatus
import com.example.model.UserAccount
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

class AuthAndLicensingRepository {

    suspend fun signInWithEmail(email: String, pass: String): Result<UserAccount> {
        return try {
            // The trimmed email is used both for sign-in and for the stored document; the password
            // is passed unchanged.
            val normalized = email.trim()
            val authResult = auth.signInWithEmailAndPassword(normalized, pass).await()
            val firebaseUser = authResult.user ?: throw IllegalStateException("User sign-in failed")
            // Reload refreshes the cached Auth profile so isEmailVerified reflects a verification
            // completed since the last sign-in.
            firebaseUser.reload().await()

            val userDoc = firestore.collection("users").document(firebaseUser.uid)
            var snapshot = userDoc.get().await()
            if (!snapshot.exists()) {
                // First sign-in with no user document creates a trial record with 9 remaining
                // calculations; timestamps are filled in by the server.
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
                userDoc.set(newUserMap).await()
                // Returns the defaults just written instead of rereading the document.
                return Result.success(
                    UserAccount(
                        uid = firebaseUser.uid,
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
                // Only ever raises the stored flag from false to true; it is never lowered here.
                if (firebaseUser.isEmailVerified && !currentDbVerified) {
                    userDoc.update(
                        "isEmailVerified", true,
                        "updatedAt", FieldValue.serverTimestamp()
                    ).await()
                }
            }

            // Read the existing user fields
            val usedCount = snapshot.getLong("trialCalculationsUsed")?.toInt() ?: 0
            // A missing remaining count is derived from the used count, e.g. 4 used gives 5
            // remaining.
            val remainingCount = snapshot.getLong("trialCalculationsRemaining")?.toInt() ?: (9 - usedCount)
            val statusText = snapshot.getString("subscriptionStatus")
            val status = SubscriptionStatus.fromString(statusText)
            val subscriptionExpiresAt: Long? = snapshot.getTimestamp("subscriptionExpiresAt")?.toDate()?.time
            // A blank payment request id is treated the same as an absent one.
            val lastPaymentRequestId = snapshot.getString("lastPaymentRequestId")?.trim()?.takeIf { it.isNotEmpty() }
            // The active plan is only resolved for active subscriptions
            val reportedStatus = status
            // Non-active statuses always get a null plan, with no lookup.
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
                    uid = firebaseUser.uid,
                    email = normalized,
                    isEmailVerified = firebaseUser.isEmailVerified,
                    trialCalculationsUsed = usedCount,
                    trialCalculationsRemaining = remainingCount,
                    subscriptionStatus = reportedStatus,
                    subscriptionExpiresAt = subscriptionExpiresAt,
                    lastPaymentRequestId = lastPaymentRequestId,
                    activePlanId = activePlanId
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
