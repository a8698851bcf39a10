/*
 * Lists notification kinds for incomplete uploads, payment review outcomes and expired promotions.
 */
package com.example.model

enum class VehicleNotificationType {
    UPLOAD_INCOMPLETE,
    PAYMENT_PENDING,
    PAYMENT_APPROVED,
    PAYMENT_REJECTED,
    PROMOTION_EXPIRED,
}
