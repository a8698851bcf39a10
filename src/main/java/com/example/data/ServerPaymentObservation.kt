package com.example.data

import com.example.model.PaymentRecord

/**
 * Result of a current-payment query.
 *
 * Two distinct outcomes:
 * - [Confirmed]: the query answered whether there is a pending payment
 * - [Unresolved]: the server state is unknown
 */
sealed interface ServerPaymentObservation {
    data object Unresolved : ServerPaymentObservation

    /**
     * A null latestRecord is still a confirmed answer, unlike Unresolved.
     */
    data class Confirmed(
        val latestRecord: PaymentRecord?,
        val hasPendingRequest: Boolean,
    ) : ServerPaymentObservation
}
