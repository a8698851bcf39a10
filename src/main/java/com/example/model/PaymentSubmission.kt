/*
 * Holds one payment's plan length, amount, wallet channel, last four digits and optional receipt
 * image data.
 */
package com.example.model

data class PaymentSubmission(
    val planMonths: Int,
    val amountMmk: Long,
    val walletChannel: WalletChannel,
    val last4Digits: String,
    val receiptImageBytes: ByteArray? = null,
    val receiptImageBase64: String? = null,
    val receiptFileName: String? = null
)
