/*
 * Builds the owner's ads snapshot from three reads started together in the given scope: public
 * listings, private listing fields and upload attempts. Decoded public listings take seller phone
 * and rejection reason from the matching private document when those are non-blank. They are then
 * sorted with CreatedAtDescendingComparator. The most recent upload attempt comes along with them.
 */
package com.example.data

import com.example.model.VehicleListing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun loadMyAdsAndUploadAttemptSnapshot(
    scope: CoroutineScope,
    backend: VehicleFirestoreBackend,
    uid: String
): Result<VehicleOwnerAdsSnapshot> {
    // All three reads start before any await, so they overlap. Only the public read is awaited
    // without runCatching, so its exception escapes the function rather than becoming a failed
    // Result.
    val publicDeferred = scope.async { backend.fetchPublicVehicles(uid) }
    val privateDeferred = scope.async { backend.fetchPrivateVehicles(uid) }
    val attemptDeferred = scope.async { backend.fetchUploadAttempts(uid) }
    val publicDocs = publicDeferred.await()
    // Private fields and upload attempts are optional; a failed read simply leaves them out.
    val privateDocs = runCatching { privateDeferred.await() }.getOrNull()
    val attemptDocs = runCatching { attemptDeferred.await() }.getOrNull()
    // Keyed by document id so each listing finds its private data through adId; a failed private
    // read gives an empty map and listings keep their own values.
    val privateById = privateDocs?.documents?.associateBy { it.id }.orEmpty()
    val ads = publicDocs.documents
        .mapNotNull { doc -> backend.decodePublicListing(doc) }
        .map { listing ->
            val priv = privateById[listing.adId]
            val sellerPhone = priv?.getString("sellerPhone")?.trim().orEmpty()
            val rejectionReason = priv?.getString("rejectionReason")?.trim()?.takeIf { it.isNotBlank() }
                ?: listing.rejectionReason
            listing.copy(
                sellerPhone = sellerPhone.ifBlank { listing.sellerPhone },
                rejectionReason = rejectionReason
            )
        }
        .sortedWith(CreatedAtDescendingComparator<VehicleListing>())
    // The attempt with the largest lastProgressAtMillis wins; no decodable documents or a failed
    // read leave it null.
    val attempt = attemptDocs?.documents
        ?.mapNotNull { doc -> backend.decodeUploadAttempt(doc) }
        ?.maxByOrNull { it.lastProgressAtMillis }
    return Result.success(VehicleOwnerAdsSnapshot(ads, attempt))
}
