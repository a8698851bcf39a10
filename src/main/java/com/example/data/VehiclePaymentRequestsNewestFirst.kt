package com.example.data

import com.example.model.VehiclePaymentRequestRecord
import kotlin.comparisons.compareValues

/** Orders payment requests by submission time, newest first. */
internal val vehiclePaymentRequestsNewestFirst: Comparator<VehiclePaymentRequestRecord> =
    Comparator { first, second -> compareValues(second.submittedAtMillis, first.submittedAtMillis) }
