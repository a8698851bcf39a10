/*
 * Holds one payment request: the payer, plan length and amount in MMK, wallet and recipient
 * details, status and an optional rejection reason.
 */
package com.example.model

/**
 * Every property has a default, so an instance can be built with no arguments, and createdAtMillis
 * then takes the time of construction.
 */
data class PaymentRecord(
    val requestId: String = "",
    val userId: String = "",
    val userEmail: String = "",
    val planMonths: Int = 3,
    val amountMmk: Long = 15000L,
    val walletId: String = "",
    val walletName: String = "",
    val recipientName: String = "SAMPLE RECIPIENT",
    val recipientPhone: String = "09000000000",
    val last4Digits: String = "",
    val status: String = "pending",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val rejectionReason: String? = null
)
