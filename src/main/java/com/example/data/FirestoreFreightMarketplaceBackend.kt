/*
 * Reads and writes freight ads and the signed-in user's account in Firestore. Publishing writes an
 * ad's public and detail documents in one batch. Deleting removes both in a transaction that first
 * checks ownership. Listing reads page through the public collection newest first with a two-value
 * cursor, and both search-window calls delegate to queryPublicSince. Every read uses
 * Source.SERVER, so it fails instead of answering from cache when offline. Documents lacking
 * required fields are dropped by the two mappers at the bottom.
 */
package com.example.data

import com.example.model.FreightCitySnapshot
import com.example.model.FreightFullDetail
import com.example.model.FreightPricingMode
import com.example.model.FreightPublicAd
import com.example.model.FreightTruckType
import com.example.model.SubscriptionStatus
import com.example.model.UserAccount
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import java.util.Date
import kotlinx.coroutines.tasks.await

/**
 * Firestore implementation of [FreightMarketplaceBackend]. Each ad is a pair of documents with
 * the submission id as document id: the public summary in [PUBLIC_COLLECTION] and the full detail
 * (owner, price, phone) in [DETAIL_COLLECTION]. Reads go to the server.
 */
class FirestoreFreightMarketplaceBackend(
    private val databaseId: String? = null
) : FreightMarketplaceBackend {

    /**
     * The public and detail collections share document ids, so one ad id opens both documents.
     */
    companion object {
        const val PUBLIC_COLLECTION = "freight_ads_public"
        const val DETAIL_COLLECTION = "freight_ads_detail"
        const val USERS_COLLECTION = "users"
    }

    /**
     * Both handles are lazy, so Firebase is first touched on the first call and not at
     * construction.
     */
    private val auth by lazy { Firebase.auth }
    private val firestore by lazy {
        // A null or blank databaseId selects the default database; any other value names a
        // secondary Firestore database.
        if (!databaseId.isNullOrBlank()) Firebase.firestore(databaseId) else Firebase.firestore
    }

    private fun publicAds() = firestore.collection(PUBLIC_COLLECTION)
    private fun details() = firestore.collection(DETAIL_COLLECTION)

    override suspend fun commitAtomicPublish(
        submissionId: String,
        publicPayload: Map<String, Any?>,
        detailPayload: Map<String, Any?>
    ) {
        // Both documents are written in one batch, so neither exists without the other.
        firestore.batch()
            .set(publicAds().document(submissionId), publicPayload)
            .set(details().document(submissionId), detailPayload)
            .commit()
            .await()
    }

    /**
     * Returns null both for an absent document and when toFreightPublicAd rejects the document for
     * a missing required field.
     */
    override suspend fun getPublicAdFromServer(adId: String): FreightPublicAd? {
        val snapshot = publicAds().document(adId).get(Source.SERVER).await()
        return if (snapshot.exists()) snapshot.toFreightPublicAd() else null
    }

    override suspend fun getFullDetailFromServer(adId: String): FreightFullDetail? {
        val snapshot = details().document(adId).get(Source.SERVER).await()
        return if (snapshot.exists()) snapshot.toFreightFullDetail() else null
    }

    /**
     * Documents that toFreightFullDetail rejects are dropped, so the list can be shorter than the
     * number of matching documents. No ordering is applied here.
     */
    override suspend fun queryMyAds(ownerUid: String): List<FreightFullDetail> =
        details().whereEqualTo("ownerId", ownerUid)
            .get(Source.SERVER)
            .await()
            .documents
            .mapNotNull { it.toFreightFullDetail() }

    /**
     * Ownership is checked twice: the signed-in uid must equal ownerUid before anything is read,
     * and the stored ownerId must equal it inside the transaction.
     */
    override suspend fun deleteOwnedAdPair(ownerUid: String, adId: String) {
        val uid = auth.currentUser?.uid
        if (uid == null || uid != ownerUid) throw SecurityException("Authenticated user mismatch.")
        val publicRef = publicAds().document(adId)
        val detailRef = details().document(adId)
        // The owner is read and both documents deleted in one transaction.
        firestore.runTransaction { transaction ->
            val detail = transaction.get(detailRef)
            // Throwing inside the transaction aborts it with nothing deleted, and await rethrows
            // the error to the caller.
            if (!detail.exists()) throw IllegalStateException("Freight ad not found.")
            if (detail.getString("ownerId") != ownerUid) throw SecurityException("Not the owner of this freight ad.")
            transaction.delete(publicRef)
            transaction.delete(detailRef)
            // The transaction function has to return a value; null stands for no result.
            null
        }.await()
    }

    override suspend fun queryPublicSince(
        cutoffMillis: Long,
        cursorToken: String?,
        lastPostedAtMillis: Long?,
        limit: Int
    ): RawPublicQueryResult {
        // Newest first; ads posted in the same instant are ordered by document id, which is the
        // second cursor value.
        var query = publicAds()
            .whereGreaterThanOrEqualTo("postedAt", Timestamp(Date(cutoffMillis)))
            .orderBy("postedAt", Query.Direction.DESCENDING)
            .orderBy(FieldPath.documentId(), Query.Direction.DESCENDING)
        // Without lastPostedAtMillis the query starts at the newest ad in the window. A
        // cursorToken adds the document id as a tie-breaker that matches the second orderBy. With
        // only the timestamp, every ad sharing that instant is skipped.
        if (lastPostedAtMillis != null) {
            val lastPostedAt = Timestamp(Date(lastPostedAtMillis))
            query = if (cursorToken != null) query.startAfter(lastPostedAt, cursorToken) else query.startAfter(lastPostedAt)
        }
        // One document more than asked tells whether another page exists.
        val documents = query.limit(limit.toLong() + 1L).get(Source.SERVER).await().documents
        // Example: with limit 20, a reply of 21 documents gives a page of the first 20 and hasMore
        // true; 20 or fewer documents give hasMore false.
        val page = documents.take(limit)
        val last = page.lastOrNull()
        // The cursor values come from the last raw document of the page even when the mapper drops
        // it, so paging still moves past a malformed document.
        return RawPublicQueryResult(
            docs = page.mapNotNull { it.toFreightPublicAd() },
            hasMore = documents.size > limit,
            nextCursorMillis = last?.getTimestamp("postedAt")?.toDate()?.time,
            nextLastDocumentUid = last?.id
        )
    }

    /**
     * Returns only the first page; the cursor fields are discarded.
     */
    override suspend fun querySearchWindow(windowStartMillis: Long, limit: Int): List<FreightPublicAd> =
        queryPublicSince(windowStartMillis, null, null, limit).docs

    override suspend fun querySearchWindowPage(
        windowStartMillis: Long,
        cursorToken: String?,
        limit: Int
    ): RawPublicQueryResult {
        // The cursor token is the id of the last document of the previous page; its postedAt is
        // read back so the next page starts right after it.
        val cursorMillis = if (cursorToken != null) {
            // The return inside the elvis leaves the whole function with an empty, final page when
            // the cursor document is gone or has no postedAt.
            publicAds().document(cursorToken).get(Source.SERVER).await()
                .getTimestamp("postedAt")?.toDate()?.time
                ?: return RawPublicQueryResult(emptyList(), hasMore = false, nextCursorMillis = null, nextLastDocumentUid = null)
        } else {
            // Without a token the query starts from the newest ad in the window.
            null
        }
        return queryPublicSince(windowStartMillis, cursorToken, cursorMillis, limit)
    }

    /**
     * Returns null only when nobody is signed in. The identity fields come from Firebase Auth, and
     * the subscription fields come from the users document.
     */
    override suspend fun getCurrentUserAccountFromServer(): UserAccount? {
        val user = auth.currentUser ?: return null
        val snapshot = firestore.collection(USERS_COLLECTION).document(user.uid).get(Source.SERVER).await()
        // A missing user document reads as a trial account without a subscription.
        return UserAccount(
            userId = user.uid,
            email = user.email.orEmpty(),
            isEmailVerified = user.isEmailVerified,
            subscriptionStatus = SubscriptionStatus.fromString(snapshot.getString("subscriptionStatus")),
            subscriptionExpiresAtMillis = snapshot.getTimestamp("subscriptionExpiresAt")?.toDate()?.time
        )
    }

    /**
     * Reads the Auth user that is already held locally, without a server read.
     */
    override fun currentUid(): String? = auth.currentUser?.uid

    /** Null when a required field is missing, e.g. a postedAt the server has not set. */
    private fun DocumentSnapshot.toFreightPublicAd(): FreightPublicAd? {
        // Each elvis return leaves the function with null at the first missing required field.
        // loadingDate and cargoCategoryId default to empty strings.
        return FreightPublicAd(
            adId = id,
            originCityId = getString("originCityId") ?: return null,
            destinationCityId = getString("destinationCityId") ?: return null,
            loadingDate = getString("loadingDate").orEmpty(),
            cargoCategoryId = getString("cargoCategoryId").orEmpty(),
            truckType = FreightTruckType.fromWireValue(getString("truckType")),
            postedAtMillis = getTimestamp("postedAt")?.toDate()?.time ?: return null,
            expiresAtMillis = getTimestamp("expiresAt")?.toDate()?.time ?: return null,
            originCity = FreightCitySnapshot.fromFirestoreMap(get("originCity")),
            destinationCity = FreightCitySnapshot.fromFirestoreMap(get("destinationCity"))
        )
    }

    private fun DocumentSnapshot.toFreightFullDetail(): FreightFullDetail? {
        // Stricter than the public mapper: truck type, pricing mode and price are also required,
        // so a truck type that fromWireValue maps to null rejects the document. cargoWeightTons
        // and the bag weight fields pass through as null when absent.
        return FreightFullDetail(
            adId = id,
            ownerId = getString("ownerId") ?: return null,
            originCityId = getString("originCityId") ?: return null,
            destinationCityId = getString("destinationCityId") ?: return null,
            loadingDate = getString("loadingDate").orEmpty(),
            cargoCategoryId = getString("cargoCategoryId").orEmpty(),
            truckType = FreightTruckType.fromWireValue(getString("truckType")) ?: return null,
            pricingMode = FreightPricingMode.fromWireValue(getString("pricingMode")) ?: return null,
            freightPriceMmk = getLong("freightPriceMmk") ?: return null,
            cargoWeightTons = getDouble("cargoWeightTons"),
            contactPhone = getString("contactPhone").orEmpty(),
            postedAtMillis = getTimestamp("postedAt")?.toDate()?.time ?: return null,
            expiresAtMillis = getTimestamp("expiresAt")?.toDate()?.time ?: return null,
            originCity = FreightCitySnapshot.fromFirestoreMap(get("originCity")),
            destinationCity = FreightCitySnapshot.fromFirestoreMap(get("destinationCity")),
            bagWeightUnit = getString("bagWeightUnit"),
            bagWeightValue = getDouble("bagWeightValue")
        )
    }
}
