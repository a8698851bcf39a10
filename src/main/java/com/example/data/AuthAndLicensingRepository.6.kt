package com.example.data

import com.example.model.CalculationConsumptionResult
import com.example.model.SubscriptionStatus
import com.example.model.WalletChannel
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// Repository for authentication and licensing. Holds the profile photo removal and the
// calculation consumption flow, which checks the user's trial or subscription quota and records
// the calculation inside a Firestore transaction.
class AuthAndLicensingRepository {

    companion object {
        val DEFAULT_WALLETS: List<WalletChannel> = emptyList()
    }

    // ═══ Remove Profile Photo ═══
    // Removes the profile photo Base64 data from Firestore.
    suspend fun removeProfilePhoto(): Result<Unit> {
        return try {
            val user =
                getAuth().currentUser ?: return Result.failure(IllegalStateException("No authenticated user"))

            getFirestore().collection("users").document(user.uid)
                .update(
                    "profilePhotoBase64", FieldValue.delete(),
                    "updatedAt", FieldValue.serverTimestamp()
                )
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ═══ Calculation Consumption ═══

    /**
     * Unified, idempotent credit deduction for calculation eligibility
     */
    suspend fun consumeCalculation(
        idempotencyKey: String,
        originCity: String,
        destinationCity: String,
        truckBrand: String,
        hp: Int
    ): CalculationConsumptionResult {
        val user = getAuth().currentUser
            ?: return CalculationConsumptionResult.NotAuthenticated
        // Reloads the user so isEmailVerified reflects the server; the cached flag stays false
        // after the user verifies elsewhere.
        user.reload().await()
        if (!user.isEmailVerified) {
            return CalculationConsumptionResult.EmailNotVerified
        }

        val userRef = getFirestore().collection("users").document(user.uid)
        // The calculation document is keyed by the idempotency key, so its existence marks a call
        // that was already counted.
        val calcRef = userRef.collection("calculations").document(idempotencyKey)

        // Developer accounts skip the quota entirely and write the record outside any transaction.
        val isDeveloper = checkDeveloperAuthorization(user)
        if (isDeveloper) {
            try {
                val calcSnap = calcRef.get().await()
                if (!calcSnap.exists()) {
                    calcRef.set(hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp,
                        "isDeveloperTest" to true
                    )).await()
                }
            } catch (e: Exception) {
                // Failures while recording a developer test calculation are ignored
                return CalculationConsumptionResult.Success
            }
            return CalculationConsumptionResult.Success
        }

        return try {
            // Firestore transactions require all reads before any writes and may rerun the lambda
            // on contention, so it only touches the transaction.
            getFirestore().runTransaction { transaction ->
                val calcSnap = transaction.get(calcRef)
                // A repeated key returns Success without charging again, so retries are safe.
                if (calcSnap.exists()) return@runTransaction CalculationConsumptionResult.Success

                val userSnap = transaction.get(userRef)
                // A first calculation creates the profile already counting this one: 1 used plus 8
                // remaining gives the 9-calculation trial.
                if (!userSnap.exists()) {
                    transaction.set(userRef, hashMapOf(
                        "userId" to user.uid,
                        "email" to (user.email ?: ""),
                        "isEmailVerified" to user.isEmailVerified,
                        "trialCalculationsUsed" to 1,
                        "trialCalculationsRemaining" to 8,
                        "subscriptionStatus" to "trial",
                        "subscriptionExpiresAt" to null,
                        "createdAt" to Timestamp.now(),
                        "updatedAt" to Timestamp.now()
                    ))
                    transaction.set(calcRef, hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp
                    ))
                    return@runTransaction CalculationConsumptionResult.Success
                }

                val status = SubscriptionStatus.fromString(userSnap.getString("subscriptionStatus"))
                // A missing counter counts as 0 used.
                val used = userSnap.getLong("trialCalculationsUsed")?.toInt() ?: 0

                // Active subscribers are never limited; the counter still rises but
                // trialCalculationsRemaining is left unchanged.
                if (status == SubscriptionStatus.ACTIVE) {
                    transaction.update(userRef,
                        "trialCalculationsUsed", used + 1,
                        "updatedAt", FieldValue.serverTimestamp()
                    )
                    transaction.set(calcRef, hashMapOf(
                        "calcId" to idempotencyKey,
                        "timestamp" to Timestamp.now(),
                        "originCity" to originCity,
                        "destinationCity" to destinationCity,
                        "truckBrand" to truckBrand,
                        "horsepower" to hp
                    ))
                    return@runTransaction CalculationConsumptionResult.Success
                }

                // Nine trial calculations are allowed; at 9 used nothing is written and no record
                // is created.
                if (used >= 9) {
                    return@runTransaction CalculationConsumptionResult.TrialExhausted
                }

                val newUsed = used + 1
                // For example, 3 used becomes 4 used and 5 remaining; the floor of 0 keeps the
                // count from going negative.
                val newRemaining = (9 - newUsed).coerceAtLeast(0)
                transaction.update(userRef,
                    "trialCalculationsUsed", newUsed,
                    "trialCalculationsRemaining", newRemaining,
                    "updatedAt", FieldValue.serverTimestamp()
                )
                transaction.set(calcRef, hashMapOf(
                    "calcId" to idempotencyKey,
                    "timestamp" to Timestamp.now(),
                    "originCity" to originCity,
                    "destinationCity" to destinationCity,
                    "truckBrand" to truckBrand,
                    "horsepower" to hp
                ))
                CalculationConsumptionResult.Success
            }.await()
        } catch (e: Exception) {
            // Any failure, including an aborted transaction, is reported as Error rather than
            // thrown.
            CalculationConsumptionResult.Error(e.message ?: "Transaction failed")
        }
    }

    // ═══ Wallet Channels ═══

    fun getDefaultWallets(): List<WalletChannel> = DEFAULT_WALLETS
}
