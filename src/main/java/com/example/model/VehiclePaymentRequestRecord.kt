/*
 * Holds one payment request for an ad: its plan tier, amount in MMK, channel, last digits,
 * submission time and review status, plus an optional rejection reason and receipt preview.
 */
package com.example.model

data class VehiclePaymentRequestRecord(
    val paymentRequestId: String,
    val submissionId: String,
    val adId: String,
    val adTitle: String,
    val ownerUid: String,
    val planTier: VehiclePlanTier,
    val amountMmk: Long,
    val channelName: String,
    val last4Digits: String,
    val submittedAtMillis: Long,
    val status: VehiclePaymentStatus,
    val rejectionReason: String? = null,
    val receiptPreviewUri: String? = null,
    val isPreviewSample: Boolean = true,
)
