package com.example.data

import com.example.model.WalletChannel
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import kotlinx.coroutines.tasks.await

class AuthAndLicensingRepository {

    /**
     * Returns the plan length in months, or null. It first checks the given request, then falls
     * back to the newest approved request. Errors are swallowed, so a failed read looks like no
     * plan.
     */
    suspend fun resolveActiveSubscriptionPlan(userId: String, lastPaymentRequestId: String?): Int? {
        if (userId.isBlank()) return null
        if (!lastPaymentRequestId.isNullOrBlank()) {
            try {
                val snapshot = firestore.collection("payment_requests").document(lastPaymentRequestId).get().await()
                // The owner check keeps a request id from another user from granting a plan.
                if (snapshot.exists() && snapshot.getString("userId") == userId) {
                    val status = snapshot.getString("status")
                    // This matches "approved" in any case, but the fallback query below only
                    // matches that exact lowercase value.
                    if (status.equals("approved", ignoreCase = true)) {
                        val months = snapshot.getLong("planMonths")?.toInt()
                        // A missing, zero or negative planMonths does not count and falls through
                        // to the query.
                        if (months != null && months > 0) return months
                    }
                }
            } catch (e: Exception) {
                // continue to query below
            }
        }
        try {
            val snapshot = firestore.collection("payment_requests")
                .whereEqualTo("userId", userId)
                .whereEqualTo("status", "approved")
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(1)
                .get().await()
            val document = snapshot.documents.firstOrNull()
            if (document != null && document.exists() && document.getString("userId") == userId) {
                val months = document.getLong("planMonths")?.toInt()
                if (months != null && months > 0) return months
            }
        } catch (e: Exception) {
            // No plan could be resolved; fall through to null
        }
        return null
    }

    suspend fun sendEmailVerification(): Result<Unit> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        currentUser.sendEmailVerification().await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun reloadUser(): Result<Boolean> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        currentUser.reload().await()
        val isVerified = currentUser.isEmailVerified
        // The users document is only set to true, never back to false, so an unverified reload
        // leaves it unchanged.
        if (isVerified) {
            firestore.collection("users").document(currentUser.uid).update(
                "isEmailVerified", true,
                "updatedAt", FieldValue.serverTimestamp()
            ).await()
        }
        Result.success(isVerified)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun sendPasswordReset(email: String): Result<Unit> = try {
        // Surrounding whitespace is trimmed before sending.
        auth.sendPasswordResetEmail(email.trim()).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun signOut() {
        auth.signOut()
    }

    suspend fun updateUserProfile(displayName: String?, photoBase64: String?): Result<Unit> = try {
        val currentUser = auth.currentUser ?: throw IllegalStateException("No authenticated user")
        // updatedAt is always written, even when both arguments are null.
        val updates = mutableMapOf<String, Any>(
            "updatedAt" to FieldValue.serverTimestamp()
        )

        if (displayName != null) {
            updates["displayName"] = displayName.trim()
            // Update auth profile as well
            try {
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(displayName.trim())
                    .build()
                currentUser.updateProfile(profileUpdates).await()
            } catch (e: Exception) {
                // Auth profile failure does not block the Firestore update
            }
        }

        if (photoBase64 != null) {
            updates["profilePhotoBase64"] = photoBase64
        }

        // Firestore update fails when the users document does not exist, and that becomes a
        // failure result.
        firestore.collection("users").document(currentUser.uid).update(updates).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    companion object {
        val DEFAULT_WALLETS = listOf(
            WalletChannel("tron_trc20", "USDT (TRC20)", "Tron Network · Fee ~$0.01", "TYour_TRC20_Wallet_Address_001", "#00F2FE"),
            WalletChannel("bsc_bep20", "USDT (BEP20)", "BNB Smart Chain · Fee ~$0.05", "0xYour_BEP20_Wallet_Address_001", "#EC407A")
        )
    }
}
