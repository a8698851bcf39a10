/*
 * Carries a listing, a payment request record that may be null, and a deduplicated flag that
 * defaults to false.
 */
package com.example.data

import com.example.model.VehicleListing
import com.example.model.VehiclePaymentRequestRecord

data class VehicleSubmitOutcome(
    val listing: VehicleListing,
    val paymentRequest: VehiclePaymentRequestRecord?,
    val deduplicated: Boolean = false,
)
