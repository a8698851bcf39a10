package com.example.data

import com.example.model.VehicleListing
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleSearchFilter
import com.example.model.VehicleSearchResults
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class VehicleFirestoreBackend : VehicleMarketplaceBackend {

    companion object {
        private const val VEHICLES_PUBLIC_PATH = "vehicles_public"
    }

    override suspend fun loadBuyTruckPage(
        offset: Int,
        limit: Int,
        pinnedLeadAdId: String?,
        simulateFailure: Boolean,
    ): Result<VehicleBuyPage> = withContext(Dispatchers.IO) {
        loadBuyTruckPageOnIo(
            simulateUnavailable = simulateFailure,
            pinnedLeadAdId = pinnedLeadAdId,
            requestedOffset = offset,
            requestedLimit = limit,
        )
    }

    override suspend fun searchVehicles(filter: VehicleSearchFilter): Result<VehicleSearchResults> =
        withContext(Dispatchers.IO) {
            try {
                // A signed-out caller gets an empty result as a success, not a failure.
                if (auth.currentUser == null) {
                    return@withContext Result.success(VehicleSearchResults())
                }
                // Every active public listing is fetched and the filter is applied in memory.
                val all = fetchActivePublicListings()
                Result.success(VehicleMarketplaceRules.applySearchFilter(all, filter))
            } catch (e: CancellationException) {
                // Rethrown before the Throwable catch so coroutine cancellation propagates instead
                // of becoming a failed Result.
                throw e
            } catch (t: Throwable) {
                logFirestoreError("searchVehicles", VEHICLES_PUBLIC_PATH, t)
                Result.failure(t)
            }
        }

    override suspend fun loadListingDetail(adId: String): Result<VehicleListing?> =
        withContext(Dispatchers.IO) {
            try {
                if (auth.currentUser == null) {
                    // Signed out is reported the same way as a missing listing: success with null.
                    return@withContext Result.success(null)
                }
                val snap = firestore.collection(VEHICLES_PUBLIC_PATH).document(adId).get().await()
                // A missing or undecodable public document ends here with null, before the private
                // document is read.
                val base = decodePublicListing(snap) ?: return@withContext Result.success(null)
                // Private fields are optional; a failed read falls back to the public listing values.
                val priv = try {
                    firestore.collection("vehicles_private").document(adId).get().await()
                } catch (ignored: Throwable) {
                    null
                }
                // A blank or missing private phone keeps the public value.
                val phoneFromPriv = priv?.getString("sellerPhone")?.trim().orEmpty()
                // A blank rejection reason counts as absent, so the public value is kept.
                val rejectionFromPriv = priv?.getString("rejectionReason")?.trim()?.takeIf { it.isNotBlank() }
                Result.success(
                    base.copy(
                        sellerPhone = phoneFromPriv.ifBlank { base.sellerPhone },
                        rejectionReason = rejectionFromPriv ?: base.rejectionReason,
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logFirestoreError("loadListingDetail", "$VEHICLES_PUBLIC_PATH/$adId", t)
                Result.failure(t)
            }
        }

}
