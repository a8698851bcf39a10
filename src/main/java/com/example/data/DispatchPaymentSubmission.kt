/*
 * Fetches an ID token through the supplied provider under a time limit and sorts the result into
 * one of four TokenFetchOutcome cases. Only on success does it pass the token and request id to
 * the repository's alert service; every other case is logged as a warning and the notification is
 * skipped. Elapsed times come from System.nanoTime and are converted to whole milliseconds.
 * Cancellation of the calling coroutine is logged and rethrown, while any other throwable is
 * logged and swallowed, so the caller sees normal completion.
 */
package com.example.data

import com.example.data.AuthAndLicensingRepository.TokenFetchOutcome
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Dispatches a payment submission notification after fetching a Firebase Auth ID token.
 *
 * Uses [kotlinx.coroutines.withTimeoutOrNull] rather than [kotlinx.coroutines.withTimeout]
 * so that a slow token retrieval returns `null` instead of throwing, letting the caller
 * log a diagnostic and skip the notification.
 *
 * @param tokenTimeoutMs Timeout in milliseconds for Firebase ID token retrieval.
 * @param repository     The repository whose [TelegramAlertWorkerService] will dispatch the notification.
 * @param requestId      Unique identifier for the payment request.
 * @param fetchIdToken   Provider that retrieves a Firebase Auth ID token string, or null.
 */
internal suspend fun dispatchPaymentSubmission(
    tokenTimeoutMs: Long,
    repository: AuthAndLicensingRepository,
    requestId: String,
    fetchIdToken: suspend () -> String?
) {
    // Taken before the try so the outer handlers can report how long the whole dispatch ran,
    // including the token phase.
    val dispatchStartNs = System.nanoTime()
    try {
        val tokenStartNs = System.nanoTime()
        // When the time limit passes, the block is cancelled and the expression yields null, which
        // the elvis branch turns into TimedOut.
        val tokenResult = withTimeoutOrNull(tokenTimeoutMs) {
            try {
                val token = fetchIdToken()
                // Integer division truncates, so 1,999,999 ns becomes 1 ms, and coerceAtLeast
                // keeps the value at zero or above.
                val elapsedMs = ((System.nanoTime() - tokenStartNs) / 1_000_000L).coerceAtLeast(0L)
                if (token.isNullOrBlank()) {
                    TokenFetchOutcome.BlankOrNull(elapsedMs)
                } else {
                    TokenFetchOutcome.Success(token, elapsedMs)
                }
            } catch (e: CancellationException) {
                // The timeout's own cancellation must reach withTimeoutOrNull so it can become
                // null; without this rethrow it would be caught below and reported as Failed.
                throw e
            } catch (e: Exception) {
                val elapsedMs = ((System.nanoTime() - tokenStartNs) / 1_000_000L).coerceAtLeast(0L)
                // Only the exception's simple class name is kept, not its message.
                TokenFetchOutcome.Failed(e::class.java.simpleName, elapsedMs)
            }
        } ?: run {
            // Measured from tokenStartNs, so this value is usually at or just above
            // tokenTimeoutMs; a 5000 ms limit might log about 5000 to 5002.
            val elapsedMs = ((System.nanoTime() - tokenStartNs) / 1_000_000L).coerceAtLeast(0L)
            TokenFetchOutcome.TimedOut(tokenTimeoutMs, elapsedMs)
        }

        // The when covers all four outcomes built above, and only Success leads to a notification.
        when (tokenResult) {
            is TokenFetchOutcome.Success -> {
                repository.telegramAlertService.logSanitized(
                    isWarning = false,
                    message = "Firebase ID token retrieved " +
                        "[status=success, elapsedMs=${tokenResult.elapsedMs}, " +
                        "requestId=$requestId]"
                )
                // Runs only after the success log call returns; if that call throws, the outer
                // Throwable handler logs it and no notification is sent.
                repository.telegramAlertService.notifyPaymentCreated(
                    idToken = tokenResult.token,
                    requestId = requestId
                )
            }
            is TokenFetchOutcome.BlankOrNull -> {
                repository.telegramAlertService.logSanitized(
                    isWarning = true,
                    message = "Firebase ID token unavailable " +
                        "[status=blank_or_null, elapsedMs=${tokenResult.elapsedMs}, " +
                        "requestId=$requestId]. Skipping notification."
                )
            }
            is TokenFetchOutcome.Failed -> {
                repository.telegramAlertService.logSanitized(
                    isWarning = true,
                    message = "Firebase ID token retrieval failed " +
                        "[exception=${tokenResult.exceptionName}, " +
                        "elapsedMs=${tokenResult.elapsedMs}, " +
                        "requestId=$requestId]. Skipping notification."
                )
            }
            is TokenFetchOutcome.TimedOut -> {
                repository.telegramAlertService.logSanitized(
                    isWarning = true,
                    message = "Firebase ID token retrieval timed out " +
                        "[phase=token_retrieval, " +
                        "timeoutMs=${tokenResult.timeoutMs}, " +
                        "elapsedMs=${tokenResult.elapsedMs}, " +
                        "requestId=$requestId]. Skipping notification."
                )
            }
        }
    } catch (e: CancellationException) {
        val dispatchElapsedMs = ((System.nanoTime() - dispatchStartNs) / 1_000_000L).coerceAtLeast(0L)
        repository.telegramAlertService.logSanitized(
            isWarning = true,
            message = "Notification job canceled " +
                "[phase=repository_dispatch, " +
                "cause=${e::class.java.simpleName}, " +
                "elapsedMs=$dispatchElapsedMs, " +
                "requestId=$requestId]."
        )
        // Rethrown so the enclosing coroutine still completes as cancelled.
        throw e
    } catch (e: Throwable) {
        val dispatchElapsedMs = ((System.nanoTime() - dispatchStartNs) / 1_000_000L).coerceAtLeast(0L)
        repository.telegramAlertService.logSanitized(
            isWarning = true,
            message = "Non-fatal notification dispatch error " +
                "[exception=${e::class.java.simpleName}, " +
                "elapsedMs=$dispatchElapsedMs, " +
                "requestId=$requestId]. Payment record preserved in Firestore."
        )
    }
}
