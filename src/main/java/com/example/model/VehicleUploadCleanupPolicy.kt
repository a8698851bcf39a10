/*
 * Decides whether a stalled upload attempt may be deleted: status, active transfer and finalized
 * payment are checked in that order, and each can keep the attempt before a 30-minute idle window
 * is applied.
 */
package com.example.model

object VehicleUploadCleanupPolicy {
    fun evaluateCleanupCandidate(
        attempt: VehicleUploadAttempt,
        nowMillis: Long
    ): VehicleCleanupDecision {
        if (attempt.status != VehicleListingStatus.UPLOAD_INCOMPLETE) {
            return VehicleCleanupDecision.KEEP_NOT_INCOMPLETE
        }
        if (attempt.activeTransferInProgress) {
            return VehicleCleanupDecision.KEEP_TRANSFER_IN_PROGRESS
        }
        if (attempt.paymentRequestFinalized) {
            return VehicleCleanupDecision.KEEP_PAYMENT_FINALIZED
        }

        // E.g. anchor 0 and now 1,800,000 gives exactly 30 minutes, which deletes because the test
        // is >=.
        val elapsedSinceAnchor = nowMillis - attempt.anchorTimestampMillis
        // 30 minutes of inactivity
        return if (elapsedSinceAnchor >= 1_800_000L) {
            VehicleCleanupDecision.DELETE_ABANDONED_INCOMPLETE
        } else {
            VehicleCleanupDecision.KEEP_WITHIN_INACTIVITY_WINDOW
        }
    }

    /**
     * Returns false once the id is in the purged set, so late progress for a deleted attempt can
     * be refused.
     */
    fun canAcceptUploadProgressOrCompletion(
        submissionId: String,
        purgedSubmissionIds: Set<String>
    ): Boolean = submissionId !in purgedSubmissionIds
}
