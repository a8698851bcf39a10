package com.example.data

import com.example.model.FreightFullDetail
import com.example.model.FreightPublicAd
import com.example.model.UserAccount

/**
 * Seam wrapping the marketplace backend I/O methods.
 */
interface FreightMarketplaceBackend {
    /**
     * Atomic publish commit.
     */
    suspend fun commitAtomicPublish(
        submissionId: String,
        publicPayload: Map<String, Any?>,
        detailPayload: Map<String, Any?>
    )

    /**
     * Returns the public ad document from the server.
     */
    suspend fun getPublicAdFromServer(adId: String): FreightPublicAd?

    /**
     * Returns the full detail document from the server.
     */
    suspend fun getFullDetailFromServer(adId: String): FreightFullDetail?

    /**
     * Returns the ads owned by [ownerUid].
     */
    suspend fun queryMyAds(ownerUid: String): List<FreightFullDetail>

    /**
     * Deletes an owned ad pair. Not implemented by default.
     */
    suspend fun deleteOwnedAdPair(ownerUid: String, adId: String) { throw UnsupportedOperationException("deleteOwnedAdPair not implemented in test backend") }

    /**
     * Public collection bounded query.
     */
    suspend fun queryPublicSince(
        cutoffMillis: Long,
        cursorToken: String?,
        lastPostedAtMillis: Long?,
        limit: Int
    ): RawPublicQueryResult

    /**
     * Search window query.
     */
    suspend fun querySearchWindow(
        windowStartMillis: Long,
        limit: Int
    ): List<FreightPublicAd>

    /**
     * Paged search window query. The default falls back to the unpaged
     * [querySearchWindow] and reports no further pages.
     */
    suspend fun querySearchWindowPage(
        windowStartMillis: Long,
        cursorToken: String?,
        limit: Int
    ): RawPublicQueryResult {
        // Makes a single unpaged fetch and ignores cursorToken, so every call returns the same
        // window; hasMore = false keeps callers from asking again.
        val full = querySearchWindow(windowStartMillis, limit)
        // For an empty result nextCursorMillis is null. nextLastDocumentUid is always null, so
        // nothing separates docs that share one postedAtMillis.
        return RawPublicQueryResult(
            docs = full,
            hasMore = false,
            nextCursorMillis = full.lastOrNull()?.postedAtMillis,
            nextLastDocumentUid = null
        )
    }

    /**
     * The signed-in user's account (subscription status and expiry) read from the server; null
     * when no user is signed in.
     */
    suspend fun getCurrentUserAccountFromServer(): UserAccount?

    /**
     * Not suspending, unlike the other members, so it can be called outside a coroutine.
     */
    fun currentUid(): String?
}
