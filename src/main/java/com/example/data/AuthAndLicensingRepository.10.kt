package com.example.data

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class AuthAndLicensingRepository(private val context: Context, private val db: ShopRankifyDatabase) {
    /**
     * Both are the default Firebase app's shared instances, not clients owned by this repository.
     */
    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    // Outcome of a token fetch attempt, with the time it took.
    private sealed class TokenFetchOutcome {
        data class Success(val token: String, val elapsedMs: Long) : TokenFetchOutcome()
        data class BlankOrNull(val elapsedMs: Long) : TokenFetchOutcome()
        data class TimedOut(val timeoutMs: Long, val elapsedMs: Long) : TokenFetchOutcome()
        data class Failed(val exceptionName: String, val elapsedMs: Long) : TokenFetchOutcome()
    }

    /**
     * Because this extends IllegalStateException, handlers that catch IllegalStateException also
     * catch it.
     */
    class PendingPaymentExistsException(message: String) : IllegalStateException(message)

}
