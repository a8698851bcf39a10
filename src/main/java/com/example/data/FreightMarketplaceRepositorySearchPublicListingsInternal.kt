package com.example.data

import com.example.model.City
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPublicAd
import com.example.model.FreightSearchResultPage
import java.util.concurrent.CancellationException

internal suspend fun FreightMarketplaceRepository.searchPublicListingsInternal(
    originId: String,
    originCity: City?,
    destinationId: String,
    destinationCity: City?,
): Result<FreightSearchResultPage> = try {
    // One timestamp is shared by the window start, the expiry check and the result, so they all
    // agree.
    val now = System.currentTimeMillis()
    val timeWindowStart = FreightMarketplaceRules.sevenCalendarDaysStartMillis(now)
    val corridor = FreightCorridorMatcher.resolveSearchedCorridor(
        originStateInput = originId,
        originCityInput = originCity,
        destinationStateInput = destinationId,
        destinationCityInput = destinationCity,
        routeProvider = osrmCorridorProvider,
    )
    // Keyed by adId with the first copy kept, so an ad returned on several pages is counted once.
    val unique = linkedMapOf<String, FreightPublicAd>()
    var cursor: String? = null
    var pageCount = 0
    // Reads at most 20 pages of 250, so at most 5000 items. It stops early when there are no more
    // pages or no cursor.
    do {
        val page = backend.querySearchWindowPage(
            minPostedAtMillis = timeWindowStart,
            afterCursorToken = cursor,
            limit = 250,
        )
        // Expiry and the window are checked again on each item, not only through the query's
        // minPostedAtMillis.
        page.items.asSequence()
            .filter { it.expiresAtMillis > now }
            .filter { FreightMarketplaceRules.isWithinSearchWindow(it.postedAtMillis, timeWindowStart, now) }
            .filter {
                FreightCorridorMatcher.matchesRouteOrCorridor(
                    ad = it,
                    originStateInput = originId,
                    originCityInput = originCity,
                    destinationStateInput = destinationId,
                    destinationCityInput = destinationCity,
                    corridor = corridor,
                )
            }
            .forEach { unique.putIfAbsent(it.adId, it) }
        cursor = page.nextCursorToken
        pageCount += 1
    } while (page.hasMore && cursor != null && pageCount < 20)
    // The total counts only ads that passed every filter, newest first.
    unique.values.sortedByDescending { it.postedAtMillis }.let { merged ->
        Result.success(
            FreightSearchResultPage(
                totalSummariesInWindow = merged.size,
                listings = merged,
                windowStartMillis = timeWindowStart,
                nowMillis = now,
            )
        )
    }
} catch (e: CancellationException) {
    // Cancellation is rethrown so it is never turned into a failed Result.
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
