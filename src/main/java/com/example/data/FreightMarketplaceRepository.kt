package com.example.data

import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.FreightStrings
import com.example.model.FreightCitySnapshot
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPostDraft
import com.example.model.FreightPricingMode
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

class FreightMarketplaceRepository(private val backend: FreightMarketplaceBackend) {

    suspend fun publishFreightAd(
        draft: FreightPostDraft,
        language: AppLanguage
    ): Result<FreightFullDetail> {
        // A non-blank draft id is reused so a retried publish targets the same documents; a blank
        // id gets a fresh one, so that call cannot match earlier documents.
        val submissionId =
            draft.submissionId.takeIf { it.isNotBlank() } ?: FreightMarketplaceRules.newSubmissionId()
        // Calls with the same submission id run one at a time, so the existence check and the
        // commit below cannot interleave in this process.
        val lock = lockForSubmission(submissionId)
        return lock.withLock {
            try {
                val uid = backend.currentUid() ?: return Result.failure(IllegalStateException("Not authenticated"))
                val now = System.currentTimeMillis()

                val validation = FreightMarketplaceRules.validateFreightPostDraft(draft, language, now)
                if (!validation.isValid) {
                    val message = validation.firstErrorField?.let { validation.fieldErrors[it] } ?: "Invalid form data"
                    return Result.failure(IllegalArgumentException(message))
                }

                // Assumes validation guarantees both cities; if one is null, the exception is
                // caught below and mapped to a user message.
                val origin = draft.originCity!!
                val destination = draft.destinationCity!!

                // Cities outside the offline catalog need the OSM city metadata schema.
                val originIsOsmCity = !FreightMarketplaceRules.isSupportedOfflineCatalogCity(origin.id)
                val destinationIsOsmCity = !FreightMarketplaceRules.isSupportedOfflineCatalogCity(destination.id)
                if ((originIsOsmCity || destinationIsOsmCity) && !liveSchemaSupportsOsmCityMetadata) {
                    return Result.failure(
                        FreightSchemaBlockedException(FreightStrings.osmPublishBlockedLiveSchemaMsg(language))
                    )
                }

                // Idempotency: matching previously-created docs.
                val existingPublic = try {
                    backend.getPublicAdFromServer(submissionId)
                } catch (e: Exception) {
                    null
                }
                if (existingPublic != null) {
                    val existingFull = try {
                        backend.getFullDetailFromServer(submissionId)
                    } catch (e: Exception) {
                        null
                    }
                    // Existing documents are returned only when they pass the same check as a
                    // fresh publish; otherwise they are written again.
                    if (existingFull != null &&
                        isVerifiedServerPair(
                            existingPublic,
                            existingFull,
                            origin,
                            destination
                        )
                    ) {
                        return Result.success(existingFull)
                    }
                }

                // Parse & normalize payload (now that validation has passed)
                val cargoCategory = draft.cargoCategory!!
                val truckType = draft.truckType!!
                val pricingMode = draft.pricingMode!!
                // Throws if the price is not a whole number; the catch below turns that into a
                // failure.
                val freightMmk = draft.freightPriceInput.trim().toLong()
                val phone = FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(draft.contactPhoneInput)!!
                // A blank or unparseable weight becomes null, so cargoWeightTons is left out of
                // the detail document.
                val tons = draft.cargoWeightInput.trim().takeIf { it.isNotEmpty() }?.toDoubleOrNull()

                // Calculate expiresAt once.
                val expiresAtMillis = FreightMarketplaceRules.threeMonthsExpiryMillis(now)
                val expiresAtTs = Timestamp(Date(expiresAtMillis))
                val originSnapshot = FreightCitySnapshot.fromCity(origin)
                val destinationSnapshot = FreightCitySnapshot.fromCity(destination)

                val publicAdFields = linkedMapOf<String, Any?>(
                    "originCityId" to origin.id,
                    "destinationCityId" to destination.id,
                    "loadingDate" to draft.loadingDate.trim(),
                    "cargoCategoryId" to cargoCategory.id,
                    "postedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to expiresAtTs
                )
                if (liveSchemaSupportsOsmCityMetadata) {
                    publicAdFields["originCity"] = originSnapshot.toFirestoreMap()
                    publicAdFields["destinationCity"] = destinationSnapshot.toFirestoreMap()
                }
                // The public ad carries truckType only when the live schema accepts it; the full
                // detail always has it.
                if (liveSchemaSupportsPublicTruckType) {
                    publicAdFields["truckType"] = truckType.wireValue
                }

                val fullDetailFields = linkedMapOf<String, Any?>(
                    "ownerId" to uid,
                    "originCityId" to origin.id,
                    "destinationCityId" to destination.id,
                    "loadingDate" to draft.loadingDate.trim(),
                    "cargoCategoryId" to cargoCategory.id,
                    "truckType" to truckType.wireValue,
                    "pricingMode" to pricingMode.wireValue,
                    "freightPriceMmk" to freightMmk,
                    "cargoWeightTons" to tons,
                    "contactPhone" to phone,
                    "postedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to expiresAtTs
                )
                // Bag weight is written only for per-bag pricing when an option was chosen.
                if (pricingMode == FreightPricingMode.PER_BAG) {
                    val bagWeightOption = draft.bagWeightOption
                    if (bagWeightOption != null) {
                        fullDetailFields["bagWeightUnit"] = bagWeightOption.weightUnit.name
                        fullDetailFields["bagWeightValue"] = bagWeightOption.weightValue
                    }
                }
                if (liveSchemaSupportsOsmCityMetadata) {
                    fullDetailFields["originCity"] = originSnapshot.toFirestoreMap()
                    fullDetailFields["destinationCity"] = destinationSnapshot.toFirestoreMap()
                }
                // Omit absent optional fields.
                val sanitizedDetailFields =
                    fullDetailFields.filterValues { it != null }.mapValues { it.value!! }

                backend.commitAtomicPublish(submissionId, publicAdFields, sanitizedDetailFields)

                // Read-back verification
                val publicServer = backend.getPublicAdFromServer(submissionId)
                val fullServer = backend.getFullDetailFromServer(submissionId)
                if (publicServer != null &&
                    fullServer != null &&
                    isVerifiedServerPair(publicServer, fullServer, origin, destination)
                ) {
                    Result.success(fullServer)
                } else {
                    Result.failure(
                        IllegalStateException(FreightStrings.publishReadbackVerificationFailedMsg(language))
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(
                    Exception(AuthErrorMapper.toUserMessage(e, language), e)
                )
            }
        }
    }
}
