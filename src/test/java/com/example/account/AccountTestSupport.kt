package com.example.account

import com.google.firebase.Timestamp
import com.google.firebase.auth.AuthStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore

/** Accounts and the documents an administrator writes, set up from test code on the Firebase stand-ins. */
object AccountTestSupport {
    const val PASSWORD = "secret123"

    private val auth get() = FirebaseAuth.getInstance()
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** A signed-out account with [name]; [verified] plays the user following the emailed link. */
    fun createAccount(email: String, name: String = "Ko Aung", verified: Boolean = true): String {
        val user = auth.createUserWithEmailAndPassword(email, PASSWORD).result!!.user!!
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
        if (verified) {
            user.sendEmailVerification()
            AuthStandIn.clickVerificationLink(email)
        }
        auth.signOut()
        return user.uid
    }

    /** The users/{uid} record of a verified trial account with [used] of its 9 calculations spent. */
    fun writeTrialUser(uid: String, email: String, used: Int, name: String = "Ko Aung") {
        db.collection("users").document(uid).set(
            mapOf(
                "userId" to uid, "email" to email, "displayName" to name, "fullName" to name,
                "isEmailVerified" to true, "trialCalculationsUsed" to used,
                "trialCalculationsRemaining" to (9 - used), "subscriptionStatus" to "trial",
                "subscriptionExpiresAt" to null, "createdAt" to Timestamp.now(), "updatedAt" to Timestamp.now()
            )
        )
    }

    /** A payment request as the app writes it, in [status] (the administrator's decision when not pending). */
    fun writePaymentRequest(uid: String, requestId: String, status: String, reason: String? = null) {
        db.collection("payment_requests").document(requestId).set(
            mapOf(
                "requestId" to requestId, "userId" to uid, "userEmail" to "", "planMonths" to 3,
                "amountMmk" to 15000, "walletId" to "kpay", "walletName" to "KBZPay / KPay",
                "recipientName" to "Sample Account Holder", "recipientPhone" to "09000000000",
                "last4Digits" to "1234", "receiptImageBase64" to "AAAA", "receiptFileName" to "receipt.jpg",
                "status" to status, "rejectionReason" to reason,
                "createdAt" to Timestamp.now(), "updatedAt" to Timestamp.now()
            )
        )
    }

    /** The administrator approves [requestId]: the request and an active 3-month subscription. */
    fun approve(uid: String, requestId: String, expiresAtMillis: Long) {
        db.collection("payment_requests").document(requestId).update("status", "approved")
        db.collection("users").document(uid).update(
            "subscriptionStatus", "active",
            "subscriptionExpiresAt", Timestamp(java.util.Date(expiresAtMillis)),
            "lastPaymentRequestId", requestId
        )
    }

    fun paymentRequestsOf(uid: String) =
        db.collection("payment_requests").whereEqualTo("userId", uid).get().result!!.documents
}
