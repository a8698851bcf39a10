package com.example.data

import com.example.model.PaymentRecord
import com.example.model.PaymentSubmission
import com.google.firebase.firestore.FieldValue
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class AuthAndLicensingRepository(
    private val notificationScope: CoroutineScope
) {
    private val telegramAlertService = TelegramAlertWorkerService()

    /**
     * Volatile so any thread reads the latest Job. Each new alert replaces the previous reference.
     */
    @Volatile
    private var lastNotificationJob: Job? = null
    /**
     * Guarded by synchronizing on itself. Insertion order drives the eviction.
     */
    private val dispatchedNotificationIds = LinkedHashSet<String>()

    class PaymentVerificationNetworkException(message: String, cause: Throwable? = null) : IllegalStateException(message, cause)

    class PendingPaymentExistsException(message: String) : IllegalStateException(message)

    // Validates, stores the payment request and dispatches the alert for it
    internal suspend fun executePaymentSubmission(
        userId: String,
        userEmail: String,
        submission: PaymentSubmission,
        saveRootPayment: suspend (String, Map<String, Any>) -> Unit, // requestId, data
        saveMirrorPayment: suspend (String, Map<String, Any>) -> Unit, // requestId, data
        fetchIdToken: suspend () -> String?,
        requestIdGenerator: () -> String,
        tokenTimeoutMs: Long,
        hasPendingPaymentCheck: (suspend () -> Boolean)?
    ): Result<PaymentRecord> {
        // Exactly four ASCII digits are required. "123" and "12345" are rejected before any lock
        // or write.
        if (!submission.last4Digits.matches(Regex("^[0-9]{4}$"))) {
            return Result.failure(IllegalArgumentException("Last 4 digits of Transaction ID must be exactly 4 numeric digits."))
        }
        // Either a non-blank base64 string or raw bytes is enough.
        if (submission.receiptImageBase64.isNullOrBlank() && submission.receiptImageBytes == null) {
            return Result.failure(IllegalArgumentException("Please select and attach your payment receipt screenshot."))
        }

        // Prevent double-tap bypass: serialize per-userId so only one submission runs at a time
        return submissionLockFor(userId).withLock {
            try {
                // Check for existing pending payment before submitting
                val hasPending = hasPendingPaymentCheck != null && hasPendingPaymentCheck()
                if (hasPending) {
                    // withLock is inline, so this return leaves the whole function and the lock is
                    // released.
                    return Result.failure(PendingPaymentExistsException("စစ်ဆေးဆဲ ငွေလွှဲတောင်းဆိုမှု တစ်ခု ရှိနေပြီးသားဖြစ်ပါသည်။ ထပ်မံပေးပို့၍ မရသေးပါ။ / You already have a pending payment request awaiting review."))
                }

                // One id keys both saves, the notification de-duplication and the returned record.
                val generatedId = requestIdGenerator()
                val paymentData = hashMapOf(
                    "requestId" to generatedId,
                    "userId" to userId,
                    "userEmail" to userEmail,
                    "planMonths" to submission.planMonths,
                    "amountMmk" to submission.amountMmk,
                    "walletId" to submission.walletChannel.id,
                    "walletName" to submission.walletChannel.name,
                    "recipientName" to submission.walletChannel.recipientName,
                    "recipientPhone" to submission.walletChannel.recipientPhone,
                    "last4Digits" to submission.last4Digits,
                    "receiptImageBase64" to (submission.receiptImageBase64 ?: ""),
                    "receiptFileName" to (submission.receiptFileName ?: "receipt.jpg"),
                    "status" to "pending",
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )

                // 1. Save the root payment request
                saveRootPayment(generatedId, paymentData)

                // 2. Save the mirror copy; failures here do not fail the submission
                try {
                    saveMirrorPayment(generatedId, paymentData)
                } catch (ignore: Exception) {
                    // Ignore errors on mirror save
                }

                // Synchronized check-and-add so each requestId is notified only once
                val shouldNotify: Boolean
                // Check and add run under one monitor, so a requestId is let through only once:
                // add returns false when the id is already present.
                synchronized(dispatchedNotificationIds) {
                    shouldNotify = dispatchedNotificationIds.add(generatedId)
                    if (shouldNotify) {
                        // Evict the oldest entry if the set grows too large
                        if (dispatchedNotificationIds.size > 200) {
                            // LinkedHashSet iterates in insertion order, so the first entry is the
                            // oldest. Removing it after the 201st add keeps the set at 200
                            // entries.
                            val iter = dispatchedNotificationIds.iterator()
                            if (iter.hasNext()) { iter.next(); iter.remove() }
                        }
                    }
                }
                if (!shouldNotify) {
                    telegramAlertService.logSanitized(true, "Notification already dispatched [requestId=$generatedId]. Skipping duplicate request.")
                } else {
                    // 3. Launch the alert without blocking the submission; its Job is kept
                    lastNotificationJob = notificationScope.launch {
                        try {
                            // Fetch the ID token with an explicit timeout so the call cannot hang
                            val token = withTimeoutOrNull(tokenTimeoutMs) { fetchIdToken() }

                            // The token is null when fetchIdToken returns null or runs past
                            // tokenTimeoutMs; the alert is still sent with that null token.
                            val success = telegramAlertService.sendPaymentAlert(
                                paymentId = generatedId,
                                idToken = token
                            )

                            if (!success) {
                                telegramAlertService.logSanitized(true, "Telegram preliminary alert dispatched but server worker returned warning for $generatedId")
                            }
                        } catch (e: Exception) {
                            // Failures inside the launched job are only logged. The caller has
                            // already received its result and never sees them.
                            telegramAlertService.logSanitized(true, "Secondary alert send failed/timed out for $generatedId: ${e.localizedMessage}")
                        }
                    }
                }

                // submittedAt comes from the device clock, while the stored createdAt is a server
                // timestamp, so the two can differ.
                val record = PaymentRecord(
                    id = generatedId,
                    userId = userId,
                    userEmail = userEmail,
                    planMonths = submission.planMonths,
                    amountMmk = submission.amountMmk,
                    walletChannelId = submission.walletChannel.id,
                    walletChannelName = submission.walletChannel.name,
                    walletRecipientName = submission.walletChannel.recipientName,
                    walletRecipientPhone = submission.walletChannel.recipientPhone,
                    transactionIdLast4 = submission.last4Digits,
                    status = "pending",
                    submittedAt = System.currentTimeMillis()
                )

                Result.success(record)
            } catch (e: PendingPaymentExistsException) {
                // Typed failures are passed through unchanged so callers can tell them apart from
                // the generic mapped failure below.
                Result.failure(e)
            } catch (e: PaymentVerificationNetworkException) {
                Result.failure(e)
            } catch (e: Exception) {
                // The error text is matched by substring, and the first match wins.
                val msg = when {
                    e.message?.contains("PERMISSION_DENIED", ignoreCase = true) == true -> "ငွေလွှဲပြေစာ ပေးပို့ခွင့် မရရှိသေးပါ။ ကျေးဇူးပြု၍ အကောင့်ဝင်ရောက်မှုကို ပြန်လည်စစ်ဆေးပါ။ / Payment submission permission denied. Please verify your account sign-in."
                    e.message?.contains("exceeds the maximum allowed size", ignoreCase = true) == true -> "ဓာတ်ပုံဖိုင် အရွယ်အစား ကြီးလွန်းပါသည်။ ကျေးဇူးပြု၍ အခြားဓာတ်ပုံ ရွေးချယ်ပါ။ / Image file size too large."
                    else -> e.localizedMessage ?: "ငွေလွှဲအထောက်အထား ပေးပို့ခြင်း မအောင်မြင်ပါ။ / Submission failed. Please try again."
                }
                // The original exception is kept as the cause.
                Result.failure(Exception(msg, e))
            }
        }
    }

}
