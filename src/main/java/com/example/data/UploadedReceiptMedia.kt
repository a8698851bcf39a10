/*
 * Pairs an uploaded receipt's URL with its object key.
 */
package com.example.data

data class UploadedReceiptMedia(
    val receiptUrl: String,
    val objectKey: String,
)
