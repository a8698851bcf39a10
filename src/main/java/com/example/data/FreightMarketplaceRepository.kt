/*
 * Publishes, lists, searches, opens and deletes freight ads through a FreightMarketplaceBackend,
 * wrapping most outcomes in Result values or result types. Publishing runs under a per-submission
 * Mutex: it validates the draft, returns an already-stored pair for the same submission id if one
 * verifies, and otherwise builds a public summary map and a full detail map, commits both
 * atomically and reads them back through isVerifiedServerPair. The two schema flags decide which
 * optional fields are written and how strictly read-backs are checked. Search pages through the
 * backend's search window and filters each ad by expiry, window and route corridor. Batch deletion
 * runs at most four deletions at once, each under a per-ad Mutex.
 */
package com.example.data

import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.FreightStrings
import com.example.model.City
import com.example.model.FreightBatchDeleteResult
import com.example.model.FreightCitySnapshot
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPostDraft
import com.example.model.FreightPricingMode
import com.example.model.FreightPublicAd
import com.example.model.FreightPublicPage
import com.example.model.FreightSearchResultPage
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Both schema flags default to false and are read on every publish and verification, so they must
 * match what the live server rules accept.
 */
class FreightMarketplaceRepository(
    internal val backend: FreightMarketplaceBackend,
    /**
     * Whether the live server rules accept the city snapshot maps (originCity/destinationCity).
     * Until they do, only offline catalog cities can be published.
     */
    internal val liveSchemaSupportsOsmCityMetadata: Boolean = false,
    /** Whether the live server rules accept truckType on the public ad document. */
    internal val liveSchemaSupportsPublicTruckType: Boolean = false,
    /**
     * Driving corridor for search when the offline highway graph has no path; null disables it.
     * Called with longitude first, like the routing service.
     */
    internal val osrmCorridorProvider: (suspend (Double, Double, Double, Double) -> List<RoutePoint>?)? =
        FreightMarketplaceRepositoryOsrmCorridorProvider(OsmRoutingService)::invoke,
) {

    /** One lock per submission id; see publishFreightAd. */
    private val submissionLocks = ConcurrentHashMap<String, Mutex>()

    /** One lock per ad id, so two deletions of the same ad do not run at once. */
    private val deleteLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * computeIfAbsent returns the same Mutex to every concurrent caller with the same submission
     * id, which is what makes the per-submission lock effective.
     */
    internal fun lockForSubmission(submissionId: String): Mutex =
        submissionLocks.computeIfAbsent(submissionId) { Mutex() }

    /**
     * Same pattern as lockForSubmission, keyed by ad id, so concurrent deletions of one ad
     * serialize.
     */
    internal fun lockForDelete(adId: String): Mutex =
        deleteLocks.computeIfAbsent(adId) { Mutex() }

    /**
     * Null when no user is signed in; each operation that needs an owner checks this first.
     */
    fun currentAuthenticatedUid(): String? = backend.currentUid()


    /**
     * Returns the full detail as read back from the server, never the locally built maps, so
     * success means the server holds a verified pair.
     */
    suspend fun publishFreightAd(
        draft: FreightPostDraft,
        language: AppLanguage
    ): Result<FreightFullDetail> {
        // The submission id is also the document id of both stored documents, so retrying with the
        // same draft id finds the earlier write instead of creating a duplicate; a blank id gets a
        // fresh one and cannot match any earlier attempt.
        val submissionId =
            draft.submissionId.takeIf { it.isNotBlank() } ?: FreightMarketplaceRules.newSubmissionId()
        val lock = lockForSubmission(submissionId)
        // The lock covers the existence check, the commit and the read-back together, so two
        // publishes of one submission cannot both see no document and both commit.
        return lock.withLock {
            try {
                // Returning from inside withLock leaves publishFreightAd directly, and withLock
                // still releases the lock on that path.
                val uid = backend.currentUid() ?: return Result.failure(IllegalStateException("Not authenticated"))
                val now = System.currentTimeMillis()

                val validation = FreightMarketplaceRules.validateFreightPostDraft(draft, language, now)
                if (!validation.isValid) {
                    // Uses the message of the first invalid field when the validator names one,
                    // otherwise a generic text.
                    val message = validation.firstErrorField?.let { validation.fieldErrors[it] } ?: "Invalid form data"
                    return Result.failure(IllegalArgumentException(message))
                }

                // The non-null assertions rely on validation having passed; an unexpected null
                // would throw and end in the general catch below as a failure.
                val origin = draft.originCity!!
                val destination = draft.destinationCity!!

                // Cities outside the offline catalog need the OSM city metadata schema.
                val originIsOsmCity = !FreightMarketplaceRules.isSupportedOfflineCatalogCity(origin.id)
                val destinationIsOsmCity = !FreightMarketplaceRules.isSupportedOfflineCatalogCity(destination.id)
                // For example, a catalog origin with a destination outside the catalog is refused
                // while liveSchemaSupportsOsmCityMetadata is false, because the city snapshot maps
                // could not be stored.
                if ((originIsOsmCity || destinationIsOsmCity) && !liveSchemaSupportsOsmCityMetadata) {
                    return Result.failure(
                        FreightSchemaBlockedException(FreightStrings.osmPublishBlockedLiveSchemaMsg(language))
                    )
                }

                // Idempotency: matching previously-created docs.
                val existingPublic = try {
                    // A failed read is treated as "no earlier document", so the flow falls through
                    // to a fresh commit instead of failing.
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
                    // An earlier pair that exists but does not verify, such as one stored with
                    // other cities, is overwritten by the commit below under the same id.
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
                // toLong throws on unparseable input; validation is expected to have rejected
                // that, and any exception here becomes a failure in the catch below.
                val freightMmk = draft.freightPriceInput.trim().toLong()
                val phone = FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(draft.contactPhoneInput)!!
                // A blank or unparseable weight becomes null and is later dropped from the detail
                // map.
                val tons = draft.cargoWeightInput.trim().takeIf { it.isNotEmpty() }?.toDoubleOrNull()

                // Calculate expiresAt once.
                val expiresAtMillis = FreightMarketplaceRules.threeMonthsExpiryMillis(now)
                val expiresAtTs = Timestamp(Date(expiresAtMillis))
                val originSnapshot = FreightCitySnapshot.fromCity(origin)
                val destinationSnapshot = FreightCitySnapshot.fromCity(destination)

                // The public summary holds no owner, phone, price or weight; those go only into
                // the full detail map, which fetchFullDetail gates.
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
                // Bag weight is written only in per-bag pricing and only when the draft chose an
                // option; otherwise both bag fields are absent.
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

                // Both documents are written in one atomic backend call keyed by submissionId, so
                // readers never see a public ad without its detail.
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
                // The original exception stays attached as the cause, while the message is
                // localized for the user.
                Result.failure(
                    Exception(AuthErrorMapper.toUserMessage(e, language), e)
                )
            }
        }
    }

    /**
     * Verifies a public/detail pair read back from the server: the same ad, the cities that were
     * published, and, where the schema carries them, city snapshots that match those cities.
     */
    internal fun isVerifiedServerPair(
        publicAd: FreightPublicAd,
        detail: FreightFullDetail,
        origin: City,
        destination: City
    ): Boolean {
        // Both documents must carry the same ad id and the exact origin and destination ids that
        // were published.
        if (publicAd.adId != detail.adId) return false
        if (publicAd.originCityId != origin.id || detail.originCityId != origin.id) return false
        if (publicAd.destinationCityId != destination.id || detail.destinationCityId != destination.id) return false
        // Without the snapshot schema the stored snapshots are not checked at all, since they were
        // never written.
        if (!liveSchemaSupportsOsmCityMetadata) return true
        val originSnapshots = listOf(publicAd.originCity, detail.originCity)
        val destinationSnapshots = listOf(publicAd.destinationCity, detail.destinationCity)
        // With the snapshot schema, all four snapshots must be present, name the expected city and
        // hold valid coordinates; one missing snapshot fails the pair.
        return originSnapshots.all { it != null && it.cityId == origin.id && it.hasValidCoordinates() } &&
            destinationSnapshots.all { it != null && it.cityId == destination.id && it.hasValidCoordinates() }
    }

    /**
     * One page of the main list, newest first, back to the three-month retention cutoff. Expired
     * ads are left out; the cursor is the last document read.
     */
    suspend fun loadMainListPage(
        lastPostedAtMillis: Long?,
        cursorToken: String?,
        limit: Int
    ): Result<FreightPublicPage> = try {
        val now = System.currentTimeMillis()
        // The cutoff limits the query to ads posted within the three-month retention period; the
        // cursor pair resumes after the last document of the previous page.
        val raw = backend.queryPublicSince(
            cutoffMillis = FreightMarketplaceRules.threeMonthsRetentionCutoffMillis(now),
            cursorToken = cursorToken,
            lastPostedAtMillis = lastPostedAtMillis,
            limit = limit
        )
        Result.success(
            FreightPublicPage(
                items = raw.docs.filter {
                    FreightMarketplaceRules.isWithinRetentionWindow(it.postedAtMillis, it.expiresAtMillis, now)
                },
                hasMore = raw.hasMore,
                lastPostedAtMillis = raw.nextCursorMillis,
                cursorToken = raw.nextLastDocumentUid
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Every ad of the search window that matches the route exactly or along its corridor. */
    suspend fun searchPublicListings(origin: City, destination: City): Result<FreightSearchResultPage> =
        searchPublicListingsInternal(origin.id, origin, destination.id, destination)

    /**
     * The full detail of an ad, for its owner or a user whose subscription is active and runs past
     * now (FreightMarketplaceRules.canUserAccessFullDetail); anyone else gets the public summary.
     */
    suspend fun fetchFullDetail(adId: String): FreightDetailAccessResult = try {
        val now = System.currentTimeMillis()
        val publicAd = backend.getPublicAdFromServer(adId)
        // The detail read is skipped when the public ad is missing or its expiry is not later than
        // now; an ad expiring exactly at now counts as expired.
        val detail = if (publicAd != null && publicAd.expiresAtMillis > now) {
            backend.getFullDetailFromServer(adId)
        } else {
            null
        }
        if (publicAd == null || detail == null) {
            FreightDetailAccessResult.ExpiredOrUnavailable
        } else {
            val account = backend.getCurrentUserAccountFromServer()
            if (FreightMarketplaceRules.canUserAccessFullDetail(account, detail.ownerId, now)) {
                // isOwner compares the account's userId with the detail owner; a null account
                // gives false.
                FreightDetailAccessResult.Authorized(detail, isOwner = account?.userId == detail.ownerId)
            } else {
                FreightDetailAccessResult.AccessLocked(publicAd)
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Falls back to a fixed English message when the exception has no localized message.
        FreightDetailAccessResult.Error(e.localizedMessage ?: "Failed to load freight details")
    }

    /** The signed-in user's ads, newest first. */
    suspend fun loadMyFreightAds(): Result<List<FreightFullDetail>> = try {
        val uid = backend.currentUid() ?: throw IllegalStateException("Not authenticated")
        // Sorted on the client, so the order does not depend on what the backend query returns.
        Result.success(backend.queryMyAds(uid).sortedByDescending { it.postedAtMillis })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    internal suspend fun searchPublicListingsInternal(
        originId: String,
        originCity: City?,
        destinationId: String,
        destinationCity: City?,
    ): Result<FreightSearchResultPage> = try {
        val now = System.currentTimeMillis()
        // The search window starts at the start of the seventh calendar day back, as computed by
        // FreightMarketplaceRules, and ends at now.
        val timeWindowStart = FreightMarketplaceRules.sevenCalendarDaysStartMillis(now)
        // The corridor is resolved once per search and reused for every ad on every page; it may
        // call the routing provider over the network.
        val corridor = FreightCorridorMatcher.resolveSearchedCorridor(
            originId = originId,
            originCity = originCity,
            destId = destinationId,
            destCity = destinationCity,
            osrmPolylineProvider = osrmCorridorProvider,
        )
        val unique = linkedMapOf<String, FreightPublicAd>()
        var cursor: String? = null
        var pageCount = 0
        // Reads pages of 250 until the backend has no more, no cursor is returned, or 20 pages
        // have been read, so at most 5000 documents are scanned per search.
        do {
            val page = backend.querySearchWindowPage(
                windowStartMillis = timeWindowStart,
                cursorToken = cursor,
                limit = 250,
            )
            // Expiry and the window are checked again on each item, not only through the query's
            // windowStartMillis.
            page.docs.asSequence()
                .filter { it.expiresAtMillis > now }
                .filter { FreightMarketplaceRules.isWithinSearchWindow(it.postedAtMillis, timeWindowStart, now) }
                .filter {
                    FreightCorridorMatcher.matchesRouteOrCorridor(
                        ad = it,
                        originId = originId,
                        originCity = originCity,
                        destId = destinationId,
                        destCity = destinationCity,
                        corridor = corridor,
                    )
                }
                .forEach { unique.putIfAbsent(it.adId, it) }
            cursor = page.nextLastDocumentUid
            pageCount += 1
        } while (page.hasMore && cursor != null && pageCount < 20)
        // The merged matches are sorted newest first, and matchingCount is the size of that
        // deduplicated list.
        unique.values.sortedByDescending { it.postedAtMillis }.let { merged ->
            Result.success(
                FreightSearchResultPage(
                    matchingCount = merged.size,
                    allMatchingAds = merged,
                    windowStartMillis = timeWindowStart,
                    windowEndMillis = now,
                )
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    internal suspend fun deleteOwnedAds(
        adIds: Collection<String>,
        language: AppLanguage,
    ): FreightBatchDeleteResult {
        // Ids are trimmed, blanks dropped and duplicates removed; for example [" a", "a", ""]
        // becomes ["a"].
        val normalizedIds = adIds.map(String::trim).filter(String::isNotBlank).distinct()
        if (normalizedIds.isEmpty()) return FreightBatchDeleteResult(emptySet(), emptySet())
        // Without a signed-in user no deletion is tried, and every requested id is reported as
        // failed.
        val uid = backend.currentUid()
            ?: return FreightBatchDeleteResult(
                deletedAdIds = emptySet(),
                failedAdIds = normalizedIds.toSet(),
                errorMessage = AuthErrorMapper.toUserMessage(IllegalStateException("Not authenticated"), language),
            )
        // The semaphore caps concurrent backend deletions at four, whatever the number of ids.
        val semaphore = Semaphore(4)
        // User-facing message of the first deletion that failed.
        var firstFailureMessage: String? = null
        val results = coroutineScope {
            normalizedIds.map { adId ->
                async {
                    semaphore.withPermit {
                        // The per-ad lock is taken inside the semaphore permit, so a coroutine
                        // waiting on another deletion of the same ad holds one of the four permits
                        // while it waits.
                        lockForDelete(adId).withLock {
                            try {
                                backend.deleteOwnedAdPair(
                                    ownerUid = uid,
                                    adId = adId,
                                )
                                // Each task yields its id paired with a success flag instead of
                                // throwing, so one failed deletion does not cancel the rest of the
                                // batch.
                                adId to true
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                if (firstFailureMessage == null) {
                                    firstFailureMessage = AuthErrorMapper.toUserMessage(e, language)
                                }
                                adId to false
                            }
                        }
                    }
                }
            }.awaitAll()
        }
        // awaitAll returns results in input order, and the linked sets keep that order in both
        // deleted and failed ids.
        val deletedIds = results.filter { it.second }.mapTo(linkedSetOf()) { it.first }
        val failedIds = results.filterNot { it.second }.mapTo(linkedSetOf()) { it.first }
        return FreightBatchDeleteResult(
            deletedAdIds = deletedIds,
            failedAdIds = failedIds,
            errorMessage = firstFailureMessage,
        )
    }
}

/**
 * Wraps the routing service as a callable that returns the driving corridor polyline between two
 * coordinates, longitude first like the routing service.
 */
private class FreightMarketplaceRepositoryOsrmCorridorProvider(private val routingService: OsmRoutingService) {

    /**
     * Passes the coordinates through unchanged, longitude before latitude, and returns whatever
     * polyline the routing service gives, which may be null.
     */
    public suspend fun invoke(
        originLng: Double,
        originLat: Double,
        destinationLng: Double,
        destinationLat: Double,
    ): List<RoutePoint>? = routingService.fetchDrivingCorridorPolyline(originLng, originLat, destinationLng,
            destinationLat)
}
