/*
 * Holds one vehicle listing upload in progress: its photo and receipt progress, plus the flags and
 * timestamps the cleanup policy reads to judge whether the attempt is abandoned.
 */
package com.example.model

import kotlin.math.max

data class VehicleUploadAttempt(
    val submissionId: String,
    val adId: String,
    val paymentRequestId: String?,
    val ownerUid: String,
    val title: String,
    val category: VehicleCategory,
    val planTier: VehiclePlanTier,
    val createdAtMillis: Long,
    val lastProgressAtMillis: Long,
    val totalPhotos: Int,
    val uploadedPhotoCount: Int,
    val receiptRequired: Boolean,
    val receiptUploaded: Boolean,
    val activeTransferInProgress: Boolean = false,
    val paymentRequestFinalized: Boolean = false,
    val status: VehicleListingStatus = VehicleListingStatus.UPLOAD_INCOMPLETE,
    val formSnapshot: VehiclePostFormState? = null
) {
    /**
     * The later of the two times, so each progress update restarts the idle clock; e.g. created
     * 1000, last progress 5000 gives 5000.
     */
    val anchorTimestampMillis: Long
        get() = max(createdAtMillis, lastProgressAtMillis)
}
