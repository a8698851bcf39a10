package com.example.model

/**
 * A mobile wallet channel with the recipient details payments are sent to.
 */
data class WalletChannel(
    val id: String,
    val name: String,
    val recipientName: String = "JANE SAMPLE",
    val recipientPhone: String = "09000000000",
    val isEnabled: Boolean = true
)
