package com.example.data

import com.example.model.SubscriptionStatus
import com.example.model.UserAccount
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// This file shows part 3 of 10 of the AuthAndLicensingRepository class. This part holds the
// email registration flow: it creates the account, sets the display name, sends the verification
// email and writes the user's starting record to Firestore.
// Members used here, declared in other parts:
//   private val DEFAULT_WALLETS: List<WalletChannel>
//   private fun getAuth(): FirebaseAuth
//   fun getFirestore(): FirebaseFirestore
class AuthAndLicensingRepository {

    suspend fun registerWithEmail(email: String, pass: String, fullName: String = ""): Result<UserAccount> {
        return try {
            // Only the email is trimmed; the password is passed as typed.
            val cleanEmail = email.trim()
            val cleanName = fullName.trim()
            val authResult = getAuth().createUserWithEmailAndPassword(cleanEmail, pass).await()
            val user = authResult.user ?: throw IllegalStateException("User creation failed")

            // A blank name skips the update, and a failed update is swallowed so registration
            // carries on.
            if (cleanName.isNotEmpty()) {
                try {
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(cleanName)
                        .build()
                    user.updateProfile(profileUpdates).await()
                } catch (e: Exception) {
                    // Ignore if update fails
                }
            }

            // Unlike the name update, a failure here fails the whole call.
            user.sendEmailVerification().await()

            // Runs only after the Auth account exists, so if this write fails, that account stays
            // behind while the call returns a failure.
            getFirestore().collection("users").document(user.uid)
                .set(
                    hashMapOf(
                        "userId" to user.uid,
                        "email" to cleanEmail,
                        "displayName" to cleanName,
                        "fullName" to cleanName,
                        "isEmailVerified" to false,
                        "trialCalculationsUsed" to 0,
                        "trialCalculationsRemaining" to 9,
                        "subscriptionStatus" to "trial",
                        "subscriptionExpiresAt" to null,
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
                .await()

            // Mirrors the record just written, so keep 0 used, 9 remaining and TRIAL in step with
            // the "trial" string.
            Result.success(
                UserAccount(
                    userId = user.uid,
                    email = cleanEmail,
                    displayName = cleanName,
                    isEmailVerified = false,
                    trialCalculationsUsed = 0,
                    trialCalculationsRemaining = 9,
                    subscriptionStatus = SubscriptionStatus.TRIAL
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
