package com.example.data

import com.example.model.EmptyWeightUnit
import com.example.model.MyanmarStateRegion
import com.example.model.TrailerAxleCount
import com.example.model.TrailerType
import com.example.model.VehicleCategory
import com.example.model.VehicleCondition
import com.example.model.VehicleGearbox
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationItem
import com.example.model.VehicleNotificationType
import com.example.model.VehiclePaymentRequestRecord
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import com.example.model.VehicleUploadAttempt
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

class VehicleFirestoreBackend : VehicleMarketplaceBackend {

    /**
     * Returns null only when the document is missing, its category is unrecognised or its title is
     * blank. Every other field falls back to a default.
     */
    internal fun decodePublicListing(doc: DocumentSnapshot): VehicleListing? {
        if (!doc.exists()) return null

        val categoryWire = doc.getString("category")
        val category = VehicleCategory.fromWireValue(categoryWire) ?: return null

        val planTierWire = doc.getString("planTier")
        val planTier = VehiclePlanTier.fromWireValue(planTierWire) ?: VehiclePlanTier.FREE

        // Status is trimmed and lowercased before matching, so " Active " still matches. A missing
        // or unknown value becomes ACTIVE.
        val statusWire = doc.getString("status")?.trim()?.lowercase()
        val status = VehicleListingStatus.entries.find { it.wireValue == statusWire } ?: VehicleListingStatus.ACTIVE

        val title = doc.getString("title")?.takeIf { it.isNotBlank() } ?: return null
        val sellingRegionWire = doc.getString("sellingRegionId")
        // A missing or unknown selling region becomes YANGON, but the issuing region stays null.
        val sellingRegion = MyanmarStateRegion.fromId(sellingRegionWire) ?: MyanmarStateRegion.YANGON
        val issuingRegionWire = doc.getString("issuingRegionId")
        val issuingRegion = MyanmarStateRegion.fromId(issuingRegionWire)
        val conditionWire = doc.getString("condition")
        // Any value other than NEW's wire value, including a missing one, is read as USED.
        val condition = if (conditionWire == VehicleCondition.NEW.wireValue) VehicleCondition.NEW else VehicleCondition.USED

        val rawPhotos = doc.get("photos") as? List<*> ?: emptyList<Any>()
        // A raw entry that is not a map, or whose fullUrl is missing or not https, is dropped. A
        // missing id falls back to its position in the raw list, counting dropped entries, so a
        // bad first entry and a good second one give "photo_1".
        val mappedPhotos = rawPhotos.mapIndexedNotNull { index, rawItem ->
            val item = rawItem as? Map<*, *> ?: return@mapIndexedNotNull null
            val fullUrl = (item["fullUrl"] as? String)?.takeIf { it.startsWith("https://") } ?: return@mapIndexedNotNull null
            // A missing or non-https thumbnail reuses the full URL rather than dropping the photo.
            val thumbUrl = (item["thumbnailUrl"] as? String)?.takeIf { it.startsWith("https://") } ?: fullUrl
            val photoId = (item["id"] as? String)?.takeIf { it.isNotBlank() } ?: "photo_$index"

            VehiclePhotoAsset(
                id = photoId,
                thumbnailUri = thumbUrl,
                fullUri = fullUrl,
                isVerified = true,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                intrinsicWidthPx = (item["intrinsicWidthPx"] as? Number)?.toInt(),
                intrinsicHeightPx = (item["intrinsicHeightPx"] as? Number)?.toInt()
            )
        }

        // A missing createdAt becomes the time of decoding, so the value can differ on every read
        // of the same document.
        val createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis()
        // A missing activation time falls back to the resolved creation time, which may itself be
        // the decode time.
        val activatedAtMillis = doc.getTimestamp("tierActivatedAt")?.toDate()?.time ?: createdAtMillis

        return VehicleListing(
            adId = doc.getString("adId") ?: doc.id,
            submissionId = doc.getString("submissionId") ?: "",
            ownerUid = doc.getString("ownerUid") ?: "",
            sellerAccountName = doc.getString("sellerAccountName") ?: "Origin Seller",
            sellerPhone = doc.getString("sellerPhone") ?: "",
            category = category,
            planTier = planTier,
            status = status,
            title = title,
            makeOrBrand = doc.getString("makeOrBrand") ?: "",
            modelYear = doc.getLong("modelYear")?.toInt() ?: VehicleMarketplaceRules.currentYear(),
            priceLakh = doc.getLong("priceLakh") ?: 0L,
            sellingRegion = sellingRegion,
            issuingRegion = issuingRegion,
            isUnregisteredNewTrailer = doc.getBoolean("isUnregisteredNewTrailer") ?: false,
            condition = condition,
            engineModel = doc.getString("engineModel"),
            horsepowerHp = doc.getLong("horsepowerHp")?.toInt(),
            gearbox = VehicleGearbox.fromWireValue(doc.getString("gearbox")),
            axleOrWheelConfig = doc.getString("axleOrWheelConfig"),
            engineConditionNote = doc.getString("engineConditionNote"),
            mileageBandNote = doc.getString("mileageBandNote"),
            trailerType = TrailerType.entries.find { it.wireValue == doc.getString("trailerType") },
            trailerAxles = TrailerAxleCount.entries.find { it.count == (doc.getLong("trailerAxles")?.toInt()) },
            emptyWeightValue = doc.getString("emptyWeightValue"),
            emptyWeightUnit = EmptyWeightUnit.entries.find { it.wireValue == doc.getString("emptyWeightUnit") } ?: EmptyWeightUnit.TON,
            description = doc.getString("description") ?: "",
            photos = mappedPhotos,
            coverPhotoId = doc.getString("coverPhotoId"),
            createdAtMillis = createdAtMillis,
            activatedAtMillis = activatedAtMillis,
            paidBlockCount = doc.getLong("paidBlockCount")?.toInt() ?: 0,
            paidExpiryMillis = doc.getTimestamp("paidExpiresAt")?.toDate()?.time,
            freePeriodEndsAtMillis = doc.getTimestamp("freePeriodExpiresAt")?.toDate()?.time,
            paymentRequestId = doc.getString("paymentRequestId"),
            hasFivePaidPostsBannerShown = false,
            viewCount = 0
        )
    }

    /**
     * Returns null when the plan tier is unrecognised, since the amount falls back to that tier's
     * price.
     */
    private fun decodePaymentRecord(doc: DocumentSnapshot): VehiclePaymentRequestRecord? {
        if (!doc.exists()) return null

        val tierWire = doc.getString("planTier")
        val planTier = VehiclePlanTier.fromWireValue(tierWire) ?: return null

        val statusWire = doc.getString("status")?.trim()?.lowercase()
        // An unknown or missing payment status is treated as PENDING.
        val status = VehiclePaymentStatus.entries.find { it.wireValue == statusWire } ?: VehiclePaymentStatus.PENDING

        return VehiclePaymentRequestRecord(
            paymentRequestId = doc.getString("paymentRequestId") ?: doc.id,
            submissionId = doc.getString("submissionId") ?: "",
            adId = doc.getString("adId") ?: "",
            adTitle = doc.getString("adTitle") ?: "Vehicle Listing",
            ownerUid = doc.getString("ownerUid") ?: "",
            planTier = planTier,
            amountMmk = doc.getLong("amountMmk") ?: planTier.priceMmk,
            channelName = doc.getString("channelName") ?: "",
            last4Digits = doc.getString("last4Digits") ?: "",
            createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
            status = status,
            rejectionReason = doc.getString("rejectionReason"),
            receiptUrl = doc.getString("receiptUrl"),
            hasReceiptAttached = false
        )
    }

    private fun decodeNotification(doc: DocumentSnapshot): VehicleNotificationItem? {
        if (!doc.exists()) return null

        val typeWire = doc.getString("type") ?: return null
        // Types match the enum constant name exactly and case-sensitively, not a wire value. A
        // missing type drops the notification, while an unknown one becomes PAYMENT_PENDING.
        val type = VehicleNotificationType.entries.find { it.name == typeWire } ?: VehicleNotificationType.PAYMENT_PENDING

        return VehicleNotificationItem(
            id = doc.getString("id") ?: doc.id,
            ownerUid = doc.getString("ownerUid") ?: "",
            type = type,
            titleEn = doc.getString("titleEn") ?: "",
            titleMy = doc.getString("titleMy") ?: "",
            bodyEn = doc.getString("bodyEn") ?: "",
            bodyMy = doc.getString("bodyMy") ?: "",
            createdAtMillis = doc.getTimestamp("createdAt")?.toDate()?.time ?: System.currentTimeMillis(),
            relatedAdId = doc.getString("relatedAdId"),
            relatedSubmissionId = doc.getString("relatedSubmissionId"),
            isRead = doc.getBoolean("isRead") ?: false,
            showApprovedBadge = false
        )
    }

    /**
     * Returns null when the document is missing or has no ownerUid. Status is always
     * UPLOAD_INCOMPLETE whatever is stored.
     */
    internal fun decodeUploadAttempt(doc: DocumentSnapshot): VehicleUploadAttempt? {
        if (!doc.exists()) return null

        return VehicleUploadAttempt(
            submissionId = doc.getString("submissionId") ?: doc.id,
            adId = doc.getString("adId") ?: "",
            paymentRequestId = doc.getString("paymentRequestId"),
            ownerUid = doc.getString("ownerUid") ?: return null,
            title = doc.getString("title") ?: "Draft Listing",
            category = VehicleCategory.fromWireValue(doc.getString("category")) ?: VehicleCategory.HEAVY_TRUCK,
            planTier = VehiclePlanTier.fromWireValue(doc.getString("planTier")) ?: VehiclePlanTier.FREE,
            createdAtMillis = doc.getLong("createdAtMillis") ?: System.currentTimeMillis(),
            lastProgressAtMillis = doc.getLong("lastProgressAtMillis") ?: System.currentTimeMillis(),
            totalPhotos = doc.getLong("totalPhotos")?.toInt() ?: 0,
            uploadedPhotoCount = doc.getLong("uploadedPhotoCount")?.toInt() ?: 0,
            isPaidPlan = doc.getBoolean("receiptRequired") ?: false,
            receiptUploaded = doc.getBoolean("receiptUploaded") ?: false,
            status = VehicleListingStatus.UPLOAD_INCOMPLETE,
            formStateSnapshot = doc.getString("formSnapshotJson")?.let { deserializeFormSnapshot(it) }
        )
    }

}
