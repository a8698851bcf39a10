package com.example.data

import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.model.FreightBatchDeleteResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun FreightMarketplaceRepository.deleteOwnedAds(
    adIds: Collection<String>,
    language: AppLanguage,
): FreightBatchDeleteResult {
    // Trims, drops blanks and removes duplicates so each ad is deleted at most once; e.g. [" a",
    // "a", ""] becomes ["a"].
    val normalizedIds = adIds.map(String::trim).filter(String::isNotBlank).distinct()
    if (normalizedIds.isEmpty()) return FreightBatchDeleteResult(emptySet(), emptySet())
    // With no signed-in user, no deletion is attempted and every id is reported as failed.
    val uid = backend.currentUid()
        ?: return FreightBatchDeleteResult(
            deletedAdIds = emptySet(),
            failedAdIds = normalizedIds.toSet(),
            userMessage = AuthErrorMapper.toUserMessage(IllegalStateException("Not authenticated"), language),
        )
    // At most four deletions run at the same time.
    val semaphore = Semaphore(4)
    // User-facing message of the first deletion that failed.
    var firstFailureMessage: String? = null
    val results = coroutineScope {
        normalizedIds.map { adId ->
            async {
                semaphore.withPermit {
                    // Each failure is caught per ad, so one failed deletion does not cancel the
                    // others.
                    runCatching {
                        backend.deleteAdAtomically(
                            adId = adId,
                            ownerUid = uid,
                        )
                    }.fold(
                        onSuccess = { adId to true },
                        onFailure = {
                            if (firstFailureMessage == null) {
                                // Only one message is kept, even when several deletions fail.
                                firstFailureMessage = AuthErrorMapper.toUserMessage(it, language)
                            }
                            adId to false
                        },
                    )
                }
            }
        }.awaitAll()
    }
    // awaitAll keeps input order, so both sets follow the order of the normalized ids.
    val deletedIds = results.filter { it.second }.mapTo(linkedSetOf()) { it.first }
    val failedIds = results.filterNot { it.second }.mapTo(linkedSetOf()) { it.first }
    return FreightBatchDeleteResult(
        deletedAdIds = deletedIds,
        failedAdIds = failedIds,
        userMessage = firstFailureMessage,
    )
}
