package com.example.model

/** Reasons an export is blocked. */
enum class FreightExportBlockReason {
    /**
     * Reordering these entries changes their ordinal values.
     */
    NOT_22_WHEEL,
    WHOLE_TRIP_UNSUPPORTED,
    PER_VISS_FRACTIONAL,
    INVALID_DATA
}
