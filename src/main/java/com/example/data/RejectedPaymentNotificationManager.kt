package com.example.data

import com.example.model.PaymentRecord

fun evaluateServerPaymentSnapshot(records: List<PaymentRecord>): ServerPaymentObservation.Confirmed {
    if (records.isEmpty()) {
        return ServerPaymentObservation.Confirmed(latestRecord = null, hasPendingRequest = false)
    }
    // Newest first; the stable sort keeps input order for equal timestamps.
    val sortedDesc = records.sortedByDescending { it.createdAtMillis }
    // Any pending record counts, not just the latest, so an older pending request still suppresses
    // the popup.
    val hasPending = sortedDesc.any { it.status.equals("pending", ignoreCase = true) }
    val latest = sortedDesc.firstOrNull()
    return ServerPaymentObservation.Confirmed(latestRecord = latest, hasPendingRequest = hasPending)
}

/**
 * Popup eligibility:
 * - Non-blank user id; home screen visible.
 * - Observation is confirmed by the server.
 * - No pending request in the server snapshot.
 * - Latest server payment status is rejected.
 * - requestId is non-blank and not yet acknowledged for this user.
 */
fun evaluateRejectedPaymentPopup(
    userId: String?,
    observation: ServerPaymentObservation,
    isHomeVisible: Boolean,
    acknowledgedKeys: Set<String>,
): PaymentRecord? {
    if (userId.isNullOrBlank()) return null
    if (!isHomeVisible) return null
    val confirmed = observation as? ServerPaymentObservation.Confirmed ?: return null
    if (confirmed.hasPendingRequest) return null
    val latest = confirmed.latestRecord ?: return null
    if (!latest.status.equals("rejected", ignoreCase = true)) return null
    val requestId = latest.requestId.takeIf { it.isNotBlank() } ?: return null
    // Keys are scoped by user, so acknowledging a request for one user does not hide it for
    // another.
    if (acknowledgedKeys.contains(RejectedPaymentAcknowledgementStore.scopedKey(userId, requestId))) {
        return null
    }
    return latest
}

fun formatRejectionReasonVerbatim(reason: String?): String {
    val trimmed = reason?.trim().orEmpty()
    // A null or blank reason shows a dash.
    return if (trimmed.isEmpty()) "—" else trimmed
}
