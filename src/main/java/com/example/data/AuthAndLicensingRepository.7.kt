package com.example.data

import com.example.model.PaymentRecord
import com.example.model.PaymentSubmission
import com.example.model.WalletChannel
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

// This file holds part of the AuthAndLicensingRepository class. This part covers the
// wallet channel lookup, the pending payment check and the payment request submission.
// Members used here but declared in other parts of the class:
//   private val auth: FirebaseAuth
//   val firestore: FirebaseFirestore
//   val currentUser: FirebaseUser?
//   val defaultWallets: List<WalletChannel>
//   internal suspend fun executePaymentSubmission(uid: String, email: String, submission: PaymentSubmission, ...): Result<PaymentRecord>
class AuthAndLicensingRepository {

    suspend fun getWalletChannels(): List<WalletChannel> {
        val defaults = defaultWallets
        return try {
            val docStore = firestore.collection("system_config").document("wallets")
            val snapshot = docStore.get().await()
            if (!snapshot.exists()) return defaults
            // Per-wallet overrides are stored as "<id>_phone", "<id>_name" and "<id>_enabled"
            defaults.map {
                val number = snapshot.getString("${it.id}_phone") ?: it.recipientPhone
                val name = snapshot.getString("${it.id}_name") ?: it.recipientName
                val active = snapshot.getBoolean("${it.id}_enabled") ?: it.isEnabled
                it.copy(recipientPhone = number, recipientName = name, isEnabled = active)
            }
        } catch (e: Exception) {
            defaults
        }
    }

    suspend fun hasPendingPaymentRequest(useServerSource: Boolean = true): Result<Boolean> {
        val authUser = auth.currentUser ?: return Result.failure(IllegalStateException("User is not signed in"))
        return try {
            val source = if (useServerSource) Source.SERVER else Source.DEFAULT
            val hasPending = queryHasPendingPayment(authUser.uid, source)
            Result.success(hasPending)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun queryHasPendingPayment(userId: String, source: Source = Source.SERVER): Boolean {
        val snapshot = firestore.collection("payment_requests")
            .whereEqualTo("userId", userId)
            .get(source)
            .await()
        return snapshot.documents.any { doc ->
            doc.exists() && doc.getString("status")?.equals("pending", ignoreCase = true) == true
        }
    }

    suspend fun submitPaymentRequest(submission: PaymentSubmission): Result<PaymentRecord> {
        val authUser = auth.currentUser ?: return Result.failure(IllegalStateException("User is not signed in"))
        val userId = authUser.uid
        val email = authUser.email.orEmpty()
        val persistPaymentRecord: suspend (String, Map<String, Any>) -> Unit = { paymentId, recordData ->
            firestore.collection("payment_requests")
                .document(paymentId)
                .set(recordData)
                .await()
        }
        val persistUserPaymentRecord: suspend (String, Map<String, Any>) -> Unit = { paymentId, recordData ->
            firestore.collection("users")
                .document(authUser.uid)
                .collection("payments")
                .document(paymentId)
                .set(recordData)
                .await()
        }
        val activateLicenseAtomic: suspend () -> Unit = {
            activateLicenseAtomically(authUser.uid)
        }
        // The pending check must reach the server; any failure is reported as a network error
        val executeSubmission: suspend () -> Boolean = {
            try {
                queryHasPendingPayment(authUser.uid, Source.SERVER)
            } catch (e: Exception) {
                throw PaymentVerificationNetworkException(
                    "ငွေလွှဲအခြေအနေ စစ်ဆေးရန် အင်တာနက်ချိတ်ဆက်မှု လိုအပ်ပါသည်။ / Internet connection is required to verify payment status before submitting.",
                    e
                )
            }
        }
        return executePaymentSubmission(
            userId = userId,
            email = email,
            submission = submission,
            persistPaymentRecord = persistPaymentRecord,
            persistUserPaymentRecord = persistUserPaymentRecord,
            activateLicenseAtomically = activateLicenseAtomic,
            allowPendingPaymentCreation = executeSubmission
        )
    }

    companion object {
        val DEFAULT_WALLETS = listOf(
            WalletChannel(id = "kpay", name = "KPay", recipientName = "Sample Recipient", recipientPhone = "+950000000000"),
            WalletChannel(id = "wave", name = "WavePay", recipientName = "Sample Recipient", recipientPhone = "+950000000000", isEnabled = false)
        )
    }

    class PaymentVerificationNetworkException(
        message: String,
        cause: Throwable? = null,
    ) : IllegalStateException(message, cause)
}
