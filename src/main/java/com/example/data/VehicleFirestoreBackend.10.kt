package com.example.data

import android.util.Log
import com.example.model.EmptyWeightUnit
import com.example.model.MyanmarStateRegion
import com.example.model.TrailerAxleCount
import com.example.model.TrailerType
import com.example.model.VehicleCategory
import com.example.model.VehicleCondition
import com.example.model.VehicleGearbox
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.VehiclePostFormState
import org.json.JSONArray
import org.json.JSONObject

class VehicleFirestoreBackend : VehicleMarketplaceBackend {

    companion object {
        private const val LOG_TAG = "VehicleFirestoreBackend"
    }

    /**
     * Every nullable field is written as "" rather than omitted, and deserializeFormSnapshot turns
     * blank strings back into null. A field that was a blank string therefore comes back as null
     * after a round trip.
     */
    private fun serializeFormSnapshot(form: VehiclePostFormState): String {
        val obj = JSONObject()
        obj.put("category", form.category.wireValue)
        obj.put("title", form.title)
        obj.put("makeOrBrand", form.makeOrBrand)
        obj.put("modelYearInput", form.modelYearInput)
        obj.put("priceLakhInput", form.priceLakhInput)
        obj.put("condition", form.condition.wireValue)
        obj.put("sellingRegion", form.sellingRegion?.id ?: "")
        obj.put("issuingRegion", form.issuingRegion?.id ?: "")
        obj.put("isUnregisteredNewTrailer", form.isUnregisteredNewTrailer)
        obj.put("engineModel", form.engineModel)
        obj.put("horsepowerInput", form.horsepowerInput)
        obj.put("gearbox", form.gearbox.wireValue)
        obj.put("axleOrWheelConfig", form.axleOrWheelConfig)
        obj.put("engineConditionNote", form.engineConditionNote)
        obj.put("mileageBandNote", form.mileageBandNote)
        obj.put("trailerType", form.trailerType?.wireValue ?: "")
        // A missing axle count is written as 0. On read, 0 restores null unless some
        // TrailerAxleCount entry has count 0.
        obj.put("trailerAxles", form.trailerAxles?.count ?: 0)
        obj.put("emptyWeightInput", form.emptyWeightInput)
        obj.put("emptyWeightUnit", form.emptyWeightUnit.wireValue)
        obj.put("description", form.description)
        obj.put("contactPhoneInput", form.contactPhoneInput)
        obj.put("coverPhotoId", form.coverPhotoId ?: "")
        obj.put("selectedPlan", form.selectedPlan.wireValue)
        obj.put("transactionLast4", form.transactionLast4)
        obj.put("receiptPhotoUri", form.receiptPhotoUri ?: "")
        obj.put("receiptFileName", form.receiptFileName ?: "")
        obj.put("activeSubmissionId", form.activeSubmissionId ?: "")
        obj.put("activeAdId", form.activeAdId ?: "")
        obj.put("activePaymentRequestId", form.activePaymentRequestId ?: "")

        val photosArr = JSONArray()
        form.photos.forEach { photo ->
            val pObj = JSONObject()
            pObj.put("id", photo.id)
            pObj.put("fullUrl", photo.fullUrl ?: "")
            pObj.put("thumbnailUrl", photo.thumbnailUrl ?: "")
            pObj.put("uriString", photo.uriString ?: "")
            pObj.put("isUploaded", photo.isUploaded)
            // The status is stored by enum name, not wireValue. Renaming an entry makes older
            // snapshots fall back to LOCAL_READY on read.
            pObj.put("uploadStatus", photo.uploadStatus.name)
            // Width and height are left out when null, so the reader can tell "unknown" from 0
            // with has().
            photo.intrinsicWidthPx?.let { pObj.put("w", it.toInt()) }
            photo.intrinsicHeightPx?.let { pObj.put("h", it.toInt()) }
            photosArr.put(pObj)
        }
        obj.put("photos", photosArr)

        return obj.toString()
    }

    /**
     * Malformed JSON, or any exception while building the state, yields null instead of throwing.
     * Unknown or missing enum values fall back to defaults instead of failing.
     */
    private fun deserializeFormSnapshot(raw: String): VehiclePostFormState? = runCatching {
        val obj = JSONObject(raw)
        val category = VehicleCategory.fromWireValue(obj.optString("category")) ?: VehicleCategory.HEAVY_TRUCK
        // Anything other than NEW's exact wire value, including a missing key, restores as USED.
        val condition = if (obj.optString("condition") == VehicleCondition.NEW.wireValue) {
            VehicleCondition.NEW
        } else {
            VehicleCondition.USED
        }
        val gearbox = VehicleGearbox.fromWireValue(obj.optString("gearbox")) ?: VehicleGearbox.MANUAL
        val trailerType = obj.optString("trailerType")
        val trailerAxles = obj.optInt("trailerAxles", 0)
        val emptyWeightUnitWire = obj.optString("emptyWeightUnit")
        val plan = VehiclePlanTier.fromWireValue(obj.optString("selectedPlan")) ?: VehiclePlanTier.FREE

        val photosArr = obj.optJSONArray("photos")
        val photos = mutableListOf<VehiclePhotoAsset>()
        if (photosArr != null) {
            for (i in 0 until photosArr.length()) {
                // Array entries that are not JSON objects are skipped, so a corrupt photo entry
                // does not drop the whole snapshot.
                val pObj = photosArr.optJSONObject(i) ?: continue
                val statusName = pObj.optString("uploadStatus")
                val status = VehiclePhotoUploadStatus.entries.firstOrNull { it.name == statusName } ?: VehiclePhotoUploadStatus.LOCAL_READY
                photos.add(
                    VehiclePhotoAsset(
                        id = pObj.optString("id"),
                        uriString = pObj.optString("uriString").takeIf { it.isNotBlank() },
                        thumbnailUrl = pObj.optString("thumbnailUrl").takeIf { it.isNotBlank() },
                        fullUrl = pObj.optString("fullUrl").takeIf { it.isNotBlank() },
                        isUploaded = pObj.optBoolean("isUploaded", false),
                        uploadStatus = status,
                        intrinsicWidthPx = if (pObj.has("w")) pObj.optInt("w") else null,
                        intrinsicHeightPx = if (pObj.has("h")) pObj.optInt("h") else null
                    )
                )
            }
        }

        // selectedPaymentChannel is not in the snapshot. It is reset to the first default wallet,
        // or null if that list is empty.
        VehiclePostFormState(
            category = category,
            title = obj.optString("title"),
            makeOrBrand = obj.optString("makeOrBrand"),
            modelYearInput = obj.optString("modelYearInput"),
            priceLakhInput = obj.optString("priceLakhInput"),
            condition = condition,
            sellingRegion = MyanmarStateRegion.fromId(obj.optString("sellingRegion")),
            issuingRegion = MyanmarStateRegion.fromId(obj.optString("issuingRegion")),
            isUnregisteredNewTrailer = obj.optBoolean("isUnregisteredNewTrailer", false),
            engineModel = obj.optString("engineModel"),
            horsepowerInput = obj.optString("horsepowerInput"),
            gearbox = gearbox,
            axleOrWheelConfig = obj.optString("axleOrWheelConfig"),
            engineConditionNote = obj.optString("engineConditionNote"),
            mileageBandNote = obj.optString("mileageBandNote"),
            trailerType = TrailerType.entries.firstOrNull { it.wireValue == trailerType },
            trailerAxles = TrailerAxleCount.entries.firstOrNull { it.count == trailerAxles },
            emptyWeightInput = obj.optString("emptyWeightInput"),
            emptyWeightUnit = EmptyWeightUnit.entries.firstOrNull { it.wireValue == emptyWeightUnitWire } ?: EmptyWeightUnit.TON,
            description = obj.optString("description"),
            contactPhoneInput = obj.optString("contactPhoneInput"),
            photos = photos.toList(),
            coverPhotoId = obj.optString("coverPhotoId").takeIf { it.isNotBlank() },
            selectedPlan = plan,
            selectedPaymentChannel = AuthAndLicensingRepository.DEFAULT_WALLETS.firstOrNull(),
            transactionLast4 = obj.optString("transactionLast4"),
            receiptPhotoUri = obj.optString("receiptPhotoUri").takeIf { it.isNotBlank() },
            receiptFileName = obj.optString("receiptFileName").takeIf { it.isNotBlank() },
            activeSubmissionId = obj.optString("activeSubmissionId").takeIf { it.isNotBlank() },
            activeAdId = obj.optString("activeAdId").takeIf { it.isNotBlank() },
            activePaymentRequestId = obj.optString("activePaymentRequestId").takeIf { it.isNotBlank() }
        )
    }.getOrNull()

    /**
     * The fields are packed into one JSON object so the whole error prints as a single log line.
     */
    private fun logFirestoreError(operation: String, path: String, t: Throwable) {
        val logMsg = JSONObject()
        logMsg.put("operation", operation)
        logMsg.put("path", path)
        // Without a signed-in user this logs the literal string "null".
        logMsg.put("uid", getAuth().currentUser?.uid ?: "null")
        // Falls back to the exception class name when the message is null.
        logMsg.put("error", t.message ?: t.javaClass.simpleName)
        Log.e(LOG_TAG, "Firestore Error: $logMsg")
    }
}
