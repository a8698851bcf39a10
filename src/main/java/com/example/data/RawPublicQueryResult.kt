package com.example.data

import com.example.model.FreightPublicAd

/**
 * One page of public ad documents as the backend read them, newest first. nextCursorMillis and
 * nextLastDocumentUid are the postedAt and the id of the last document read, so the next page can
 * start after it.
 */
data class RawPublicQueryResult(
    val docs: List<FreightPublicAd>,
    val hasMore: Boolean,
    val nextCursorMillis: Long?,
    val nextLastDocumentUid: String?
)
