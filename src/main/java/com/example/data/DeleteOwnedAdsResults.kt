package com.example.data

import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/** Параллельное удаление объявлений; в [firstError] сохраняется первое сообщение об ошибке. */
internal class DeleteOwnedAdsResults(
    private val uniqueIds: List<String>,
    private val semaphore: Semaphore,
    private val repository: FreightMarketplaceRepository,
    private val uid: String,
    private val firstError: Ref.ObjectRef<String?>,
    private val language: AppLanguage,
) {
    /**
     * Results keep the order of uniqueIds, because awaitAll returns them in the order the
     * deferreds were created.
     */
    suspend operator fun CoroutineScope.invoke(): List<Pair<String, Boolean>> =
        uniqueIds.map { id ->
            async {
                // The semaphore caps how many deletions run at once.
                semaphore.withPermit {
                    // The per-id lock keeps other deletions of the same id from running at the
                    // same time.
                    repository.lockForDelete(id).withLock {
                        try {
                            repository.backend.deleteOwnedAdPair(uid, id)
                            id to true
                        } catch (e: CancellationException) {
                            // Rethrown so cancellation stops the scope instead of counting as a
                            // failed delete.
                            throw e
                        } catch (e: Exception) {
                            // Only the first message is kept. Later failures still return false.
                            if (firstError.element == null) {
                                firstError.element = AuthErrorMapper.toUserMessage(e, language)
                            }
                            id to false
                        }
                    }
                }
            }
        }.awaitAll()
}
