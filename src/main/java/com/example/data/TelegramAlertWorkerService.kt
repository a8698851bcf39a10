/*
 * Sends a payment-created alert to an HTTP worker and turns the outcome into a
 * TelegramNotificationResult. notifyPaymentCreated checks its two inputs, builds a JSON POST
 * carrying the request id with the ID token as a bearer header, and runs it on a per-call OkHttp
 * client whose event listener feeds a CallDiagnosticTracker. The OkHttp callback is bridged into a
 * suspend function: the failure callback, the response callback or the enqueue catch resumes the
 * coroutine, each only while it is still active. Failures are labeled by the two classify methods,
 * and every outcome is logged through the injected logger under TAG.
 */
package com.example.data

import android.util.Log
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The logger receives (isWarning, tag, message), so tests can swap it for a collector instead of
 * android.util.Log.
 */
open class TelegramAlertWorkerService(
    private val client: OkHttpClient = defaultClient,
    private val logger: (Boolean, String, String) -> Unit = defaultLogger
) {
    companion object {
        /**
         * Used only when the system property is unset or blank.
         */
        const val DEFAULT_WORKER_URL = "https://notify-gateway.example/payment-created"

        /**
         * The alert worker's address: the system property "origintrip.alertWorker.url" when it is
         * set, else [DEFAULT_WORKER_URL].
         */
        val WORKER_URL: String
            get() = System.getProperty("origintrip.alertWorker.url")?.takeIf { it.isNotBlank() } ?: DEFAULT_WORKER_URL
        /**
         * Tag passed to the logger for every message from this class.
         */
        const val TAG = "TelegramAlert"
        const val CONNECT_TIMEOUT_SECONDS = 15L
        const val READ_TIMEOUT_SECONDS = 15L
        const val WRITE_TIMEOUT_SECONDS = 15L
        /**
         * The call timeout bounds the whole exchange, so a request can fail at 20 s even when no
         * single connect, read or write step reaches its 15 s limit.
         */
        const val CALL_TIMEOUT_SECONDS = 20L

        /**
         * Built lazily on first access and then shared by every instance that keeps the default
         * client.
         */
        val defaultClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()
        }

        /**
         * The catch swallows any Throwable from android.util.Log, for example when it runs on a
         * plain JVM against the stub Android library, so logging can never break a notification.
         */
        val defaultLogger: (Boolean, String, String) -> Unit = { isWarning, tag, message ->
            try {
                if (isWarning) {
                    Log.w(tag, message)
                } else {
                    Log.i(tag, message)
                }
            } catch (e: Throwable) {
                // Logging failures are ignored
            }
        }
    }

    /**
     * Single logging entry point; every message goes out under TAG.
     */
    internal fun logSanitized(isWarning: Boolean, message: String) {
        logger(isWarning, TAG, message)
    }

    // Attaches the diagnostic tracker while keeping any listener the base client already has.
    private fun buildCallClient(tracker: CallDiagnosticTracker): OkHttpClient {
        // Read before newBuilder so the wrapper below delegates to the base client's own factory
        // rather than to itself.
        val baseEventListener = client.eventListenerFactory
        // newBuilder shares the base client's connection pool and dispatcher, so per-call clients
        // still reuse pooled connections.
        return client.newBuilder()
            .eventListenerFactory { call ->
                val delegateEvents = try {
                    // A factory that throws is treated like having no listener, so diagnostics
                    // still run.
                    baseEventListener.create(call)
                } catch (throwable: Throwable) {
                    EventListener.NONE
                }
                // With no real delegate the tracker is used alone, which avoids wrapping it in a
                // composite for nothing.
                if (delegateEvents == EventListener.NONE) {
                    tracker
                } else {
                    CompositeEventListener(tracker, delegateEvents)
                }
            }
            .build()
    }

    /**
     * Blank inputs return early without any network call; otherwise the result comes from the HTTP
     * status or from the failure classification.
     */
    open suspend fun notifyPaymentCreated(idToken: String, requestId: String): TelegramNotificationResult {
        if (idToken.isBlank()) {
            logSanitized(isWarning = true, "Notification skipped [reason=blank_id_token] for request: $requestId")
            // A blank token is reported as a 401 AuthError without contacting the worker.
            return TelegramNotificationResult.AuthError(401, "Missing ID token")
        }
        if (requestId.isBlank()) {
            logSanitized(isWarning = true, "Notification skipped [reason=blank_request_id].")
            // A blank requestId is reported as a ConflictError with code 400, not as an AuthError.
            return TelegramNotificationResult.ConflictError(400, "Missing requestId")
        }

        // The id is escaped because it is inserted into hand-built JSON; for example a"b becomes
        // a\"b inside the body.
        val escapedRequestId = sanitizeJsonString(requestId)
        val jsonString = "{\"requestId\":\"$escapedRequestId\"}"

        val mediaType = "application/json".toMediaType()
        val requestBody = jsonString.toRequestBody(mediaType)

        // WORKER_URL is read here on each call, so a changed system property applies to the next
        // request.
        val request = Request.Builder()
            .url(WORKER_URL)
            .header("Authorization", "Bearer $idToken")
            .header("Content-Type", "application/json")
            .post(requestBody)
            .build()

        // Taken before the per-call client is built, so elapsedMs in every log includes that
        // setup.
        val startedAtNanos = System.nanoTime()
        // A fresh tracker per invocation keeps phase data from different requests apart.
        val callTracker = CallDiagnosticTracker()
        val callClient = buildCallClient(callTracker)
        logSanitized(isWarning = false, "Dispatching Telegram worker alert [requestId=$requestId]")

        return suspendCancellableCoroutine { continuation ->
            val call = callClient.newCall(request)
            // Registered before enqueue so a cancellation at any point both logs the last phase
            // and cancels the HTTP call.
            continuation.invokeOnCancellation { cause ->
                val elapsedMs = elapsedMillisSince(startedAtNanos)
                val snapshot = callTracker.snapshot()
                val exceptionType = cause?.javaClass?.simpleName ?: "Cancellation"
                logSanitized(
                    isWarning = true,
                    "Telegram worker coroutine canceled [phase=${snapshot.lastPhase}, " +
                        "phaseElapsedMs=${snapshot.phaseElapsedMs}, pooled=${snapshot.reusedConnection}, " +
                        "cause=$exceptionType, elapsedMs=$elapsedMs, requestId=$requestId]."
                )
                // Cancelling makes OkHttp call onFailure, which then finds the continuation
                // inactive and does not resume it again.
                call.cancel()
            }

            // Only exceptions thrown synchronously by enqueue land in this catch; failures during
            // the call arrive through onFailure.
            try {
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        val elapsedMs = elapsedMillisSince(startedAtNanos)
                        val snapshot = callTracker.snapshot()
                        val exceptionType = e.javaClass.simpleName
                        // isCanceled is passed in so a call aborted by cancellation is labeled
                        // call_canceled rather than a generic I/O error.
                        val failureCategory = classifyIoFailure(e, call.isCanceled())
                        val socketErrorReason = classifySocketErrorReason(e, call.isCanceled())
                        logSanitized(
                            isWarning = true,
                            "Telegram worker network failure [exception=$exceptionType, reason=$socketErrorReason, " +
                                "category=$failureCategory, phase=${snapshot.lastPhase}, " +
                                "phaseElapsedMs=${snapshot.phaseElapsedMs}, pooled=${snapshot.reusedConnection}, " +
                                "canceled=${call.isCanceled()}, elapsedMs=$elapsedMs, requestId=$requestId]. " +
                                "Payment record preserved in Firestore."
                        )
                        // Guards against resuming after the coroutine was cancelled, which would
                        // otherwise throw.
                        if (continuation.isActive) {
                            continuation.resume(
                                TelegramNotificationResult.NetworkFailure(
                                    exceptionType,
                                    failureCategory,
                                    snapshot.lastPhase,
                                    socketErrorReason
                                )
                            )
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val elapsedMs = elapsedMillisSince(startedAtNanos)
                        val snapshot = callTracker.snapshot()
                        // use closes the response before the coroutine resumes, so the body is
                        // always released.
                        val result = response.use { res ->
                            val code = res.code
                            val result = when (code) {
                                // Only 200 counts as success; any other 2xx, such as 204, falls to
                                // OtherHttpError "HTTP status 204" and is logged as a warning.
                                200 -> TelegramNotificationResult.Success(code, "Notification accepted or already sent.")
                                401 -> TelegramNotificationResult.AuthError(code, "Authentication failure: Invalid or expired Firebase ID token.")
                                403 -> TelegramNotificationResult.VerificationError(code, "Verification/access failure: Document ownership mismatch or forbidden.")
                                409 -> TelegramNotificationResult.ConflictError(code, "Invalid request state or timing: Payment not pending or already processed.")
                                503 -> TelegramNotificationResult.ServiceUnavailable(code, "Temporary notification service failure: Telegram service unavailable.")
                                else -> TelegramNotificationResult.OtherHttpError(code, "HTTP status $code")
                            }

                            // NetworkFailure and any other subtype never come from the status
                            // mapping above, so they reach the empty branch and log nothing.
                            when (result) {
                                is TelegramNotificationResult.Success -> {
                                    logSanitized(
                                        false,
                                        "Telegram worker alert dispatched [HTTP 200, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]"
                                    )
                                }
                                is TelegramNotificationResult.AuthError -> {
                                    logSanitized(
                                        true,
                                        "Telegram worker alert rejected [HTTP 401, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]: Authentication failed."
                                    )
                                }
                                is TelegramNotificationResult.VerificationError -> {
                                    logSanitized(
                                        true,
                                        "Telegram worker alert rejected [HTTP 403, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]: Verification failed."
                                    )
                                }
                                is TelegramNotificationResult.ConflictError -> {
                                    logSanitized(
                                        true,
                                        "Telegram worker alert skipped [HTTP 409, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]: Conflict or already processed."
                                    )
                                }
                                is TelegramNotificationResult.ServiceUnavailable -> {
                                    logSanitized(
                                        true,
                                        "Telegram worker alert failed [HTTP 503, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]: Service temporarily unavailable."
                                    )
                                }
                                is TelegramNotificationResult.OtherHttpError -> {
                                    logSanitized(
                                        true,
                                        "Telegram worker alert response [HTTP $code, phase=${snapshot.lastPhase}, " +
                                            "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, " +
                                            "requestId=$requestId]."
                                    )
                                }
                                else -> {}
                            }

                            result
                        }

                        // The result was computed and logged before this check, so a response that
                        // arrives after cancellation is logged but not delivered.
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    }
                })
            } catch (e: Exception) {
                val elapsedMs = elapsedMillisSince(startedAtNanos)
                val snapshot = callTracker.snapshot()
                val exceptionType = e.javaClass.simpleName
                logSanitized(
                    isWarning = true,
                    "Unexpected error dispatching Telegram alert [exception=$exceptionType, " +
                        "phase=${snapshot.lastPhase}, phaseElapsedMs=${snapshot.phaseElapsedMs}, " +
                        "pooled=${snapshot.reusedConnection}, elapsedMs=$elapsedMs, requestId=$requestId]. " +
                        "Payment record preserved in Firestore."
                )
                if (continuation.isActive) {
                    // Synchronous enqueue errors reuse NetworkFailure with fixed labels
                    // unexpected_error and unknown_socket_error.
                    continuation.resume(
                        TelegramNotificationResult.NetworkFailure(
                            exceptionType,
                            "unexpected_error",
                            snapshot.lastPhase,
                            "unknown_socket_error"
                        )
                    )
                }
            }
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash just added for each quote.
     */
    private fun sanitizeJsonString(input: String): String {
        return input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
    }

    /**
     * The checks run in order and the first match wins, so timeout outranks cancellation, DNS, TLS
     * and connect failures.
     */
    internal fun classifyIoFailure(e: IOException, isCallCanceled: Boolean): String {
        // Matches "timeout" in the message; a call ended by OkHttp's call timeout surfaces as an
        // InterruptedIOException with that message while the call is also marked canceled, and
        // this order keeps it labeled network_timeout.
        val isTimeout = e is SocketTimeoutException ||
            (e is InterruptedIOException && e.message?.contains("timeout", ignoreCase = true) == true) ||
            e.message?.contains("timeout", ignoreCase = true) == true
        
        if (isTimeout) return "network_timeout"
        // Here only the spelling "canceled" is matched in the message.
        if (isCallCanceled || e.message?.contains("canceled", ignoreCase = true) == true) return "call_canceled"
        // A message containing "timeout" is caught first, so a DNS failure with such text counts
        // as a timeout.
        if (e is UnknownHostException) return "dns_resolution_failed"
        if (e is SSLException) return "tls_handshake_failed"
        if (e is ConnectException) return "connection_refused_or_unreachable"
        return "network_io_error"
    }

    /**
     * Gives a finer reason than classifyIoFailure and also reads the cause's message, so the two
     * labels can differ for one exception.
     */
    internal fun classifySocketErrorReason(e: IOException, isCallCanceled: Boolean): String {
        // Both messages are joined with " | " and lowercased with Locale.ROOT, so matching ignores
        // case and the device locale; a null message or cause is simply left out.
        val searchText = listOfNotNull(e.message, e.cause?.message)
            .joinToString(" | ")
            .lowercase(Locale.ROOT)

        return when {
            // "timed out" is matched here but not by classifyIoFailure: a ConnectException
            // "connect timed out" gives connection_timeout here and
            // connection_refused_or_unreachable there.
            e is SocketTimeoutException ||
                (e is InterruptedIOException && searchText.contains("timeout")) ||
                searchText.contains("timed out") ||
                searchText.contains("etimedout") -> "connection_timeout"
            // Both spellings, canceled and cancelled, are accepted here.
            isCallCanceled || searchText.contains("canceled") || searchText.contains("cancelled") ->
                "call_canceled"
            e is UnknownHostException -> "dns_resolution_failed"
            e is SSLException -> "tls_handshake_failed"
            // The message checks below are tried in order, so text matching several patterns takes
            // the earliest label.
            searchText.contains("connection reset") ||
                searchText.contains("reset by peer") ||
                searchText.contains("econnreset") -> "connection_reset"
            searchText.contains("connection abort") ||
                searchText.contains("software caused connection abort") ||
                searchText.contains("econnaborted") -> "connection_aborted"
            searchText.contains("network is unreachable") ||
                searchText.contains("enetunreach") -> "network_unreachable"
            searchText.contains("no route to host") ||
                searchText.contains("host is unreachable") ||
                searchText.contains("ehostunreach") -> "host_unreachable"
            searchText.contains("broken pipe") || searchText.contains("epipe") -> "broken_pipe"
            searchText.contains("socket closed") ||
                searchText.contains("socket is closed") ||
                searchText.contains("stream was reset") -> "socket_closed"
            // Example: ConnectException "Failed to connect" with cause message "ECONNREFUSED
            // (Connection refused)" gives "failed to connect | econnrefused (connection refused)",
            // misses every earlier test and returns connection_refused.
            e is ConnectException &&
                (searchText.contains("refused") || searchText.contains("econnrefused")) ->
                "connection_refused"
            // A SocketException that matched no text pattern, including a ConnectException without
            // refused text, ends here.
            e is SocketException -> "unknown_socket_error"
            else -> "other_network_io_error"
        }
    }

    /**
     * Uses the monotonic nanoTime clock, so wall-clock changes do not affect durations.
     */
    private fun elapsedMillisSince(startedAtNanos: Long): Long {
        val elapsedNanos = System.nanoTime() - startedAtNanos
        // Integer division truncates, for example 2,500,000 ns gives 2 ms; coerceAtLeast keeps the
        // result from going below zero.
        return (elapsedNanos / 1_000_000L).coerceAtLeast(0L)
    }
}
