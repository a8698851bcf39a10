/*
 * Serves one page of the buy-truck feed: active public listings are ranked with the optional
 * pinned ad and then sliced by offset and limit.
 */
package com.example.data

import com.example.model.VehicleMarketplaceRules
import java.util.concurrent.CancellationException

internal suspend fun VehicleFirestoreBackend.loadBuyTruckPageOnIo(
    simulateFailure: Boolean,
    pinnedLeadAdId: String?,
    offset: Int,
    limit: Int,
): Result<VehicleBuyPage> {
    if (simulateFailure) return Result.failure(IllegalStateException("Simulated failure"))
    return try {
        // A signed-out user gets an empty last page rather than an error.
        if (auth.currentUser == null) return Result.success(VehicleBuyPage(emptyList(), false, 0))
        val all = fetchActivePublicListings()
        val ranked = VehicleMarketplaceRules.buildBuyTruckFeed(all, pinnedLeadAdId)
        val safeOffset = offset.coerceAtLeast(0)
        // A negative offset starts from the top; for example, 12 ranked items, offset 10 and limit
        // 5 give 2 items, nextOffset 12 and no further page.
        val page = if (safeOffset >= ranked.size) emptyList() else ranked.drop(safeOffset).take(limit)
        // More pages remain while the next offset is still inside the ranked feed.
        val nextOffset = safeOffset + page.size
        Result.success(VehicleBuyPage(page, nextOffset < ranked.size, nextOffset))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        logFirestoreError("loadBuyTruckPage", "vehicles_public", e)
        Result.failure(e)
    }
}
