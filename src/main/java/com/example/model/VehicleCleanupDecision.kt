package com.example.model

/** Outcome of evaluating one vehicle listing for cleanup of abandoned incomplete listings. */
enum class VehicleCleanupDecision {
    /**
     * Every value except DELETE_ABANDONED_INCOMPLETE keeps the listing and names the reason.
     */
    KEEP_NOT_INCOMPLETE,
    KEEP_TRANSFER_IN_PROGRESS,
    KEEP_PAYMENT_FINALIZED,
    KEEP_WITHIN_INACTIVITY_WINDOW,
    DELETE_ABANDONED_INCOMPLETE
}
