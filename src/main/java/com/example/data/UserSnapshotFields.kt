/*
 * Holds one user's usage counts, subscription status, millisecond timestamps and optional profile
 * details as an immutable value.
 */
package com.example.data

import com.example.model.SubscriptionStatus

/**
 * Generated equality and copy cover every field listed.
 */
data class UserSnapshotFields(
    val used: Int,
    val remaining: Int,
    val subscriptionStatus: SubscriptionStatus,
    val expiresAtMillis: Long?,
    val createdAtMillis: Long,
    val displayName: String?,
    val fullName: String?,
    val profilePhotoBase64: String?,
    val lastPaymentRequestId: String?
)
