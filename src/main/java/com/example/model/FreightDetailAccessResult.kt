package com.example.model

/**
 * Sealed, so a when over these outcomes needs no else branch.
 */
sealed interface FreightDetailAccessResult {
    data class Authorized(
        val detail: FreightFullDetail,
        val isOwner: Boolean
    ) : FreightDetailAccessResult

    /** The full detail is not accessible; only the public summary, if any, is provided. */
    data class AccessLocked(
        val publicSummary: FreightPublicAd?
    ) : FreightDetailAccessResult

    /**
     * Carries no summary, unlike AccessLocked.
     */
    data object ExpiredOrUnavailable : FreightDetailAccessResult

    data class Error(val message: String) : FreightDetailAccessResult
}
