/*
 * Tracks the last stage an OkHttp call reached and when that stage began, so a snapshot can report
 * where a call stood or failed. Normal event callbacks advance the phase through enter, which also
 * restamps the phase start time. Failure callbacks instead pin a phase name and set terminalFail,
 * which makes enter ignore updates until the next connectStart clears it. Fields are volatile so
 * that snapshot, if read from another thread, sees the latest writes.
 */
package com.example.data

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class CallDiagnosticTracker(
    private val nanoTimeProvider: () -> Long = { System.nanoTime() }
) : EventListener() {

    // Captured at construction, so totalElapsedMs counts from tracker creation rather than from
    // callStart.
    private val t0:                     Long = nanoTimeProvider()
    @Volatile private var lastPhase:    String  = "unknown"
    @Volatile private var phaseStartNs: Long    = t0
    @Volatile private var sawConnect:   Boolean = false
    @Volatile private var sawPooled:    Boolean = false
    @Volatile private var terminalFail: Boolean = false

    // Once a failure is recorded, the phase stays frozen so the snapshot shows where the call failed.
    private fun enter(phase: String) {
        // runCatching keeps any exception here from escaping the listener callback.
        runCatching {
            if (!terminalFail) {
                lastPhase    = phase
                phaseStartNs = nanoTimeProvider()
            }
        }
    }

    // Integer division truncates nanoseconds to whole milliseconds. For example, t0=0,
    // phaseStartNs=3_500_000_000 and now=5_200_000_000 give a phase time of 1700 ms and a total of
    // 5200 ms. Negative results clamp to zero, and any exception yields an unknown, zeroed
    // snapshot.
    fun snapshot(): CallPhaseSnapshot = runCatching {
        val now = nanoTimeProvider()
        CallPhaseSnapshot(
            lastPhase           = lastPhase,
            phaseElapsedMs      = ((now - phaseStartNs) / 1_000_000L).coerceAtLeast(0L),
            totalElapsedMs      = ((now - t0)           / 1_000_000L).coerceAtLeast(0L),
            reusedConnection    = sawPooled && !sawConnect,
        )
    }.getOrDefault(CallPhaseSnapshot("unknown", 0L, 0L, false))

    override fun callStart(call: Call)                                  = enter("call_start")
    override fun dnsStart(call: Call, domainName: String)               = enter("dns_lookup")
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) = enter("dns_completed")
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        // A new connect attempt clears the failure freeze so that the new route's phases are
        // recorded.
        sawConnect = true; terminalFail = false; enter("tcp_connect")
    }
    override fun secureConnectStart(call: Call)                         = enter("tls_handshake")
    override fun secureConnectEnd(call: Call, handshake: Handshake?)    = enter("tls_completed")
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = enter("tcp_connected")
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        runCatching {
            // Keeps the more specific connect phase if set; otherwise pins tcp_connect, then
            // freezes until another route starts connecting.
            if (lastPhase != "tls_handshake" && lastPhase != "tcp_connect") lastPhase = "tcp_connect"
            terminalFail = true
        }
    }
    override fun connectionAcquired(call: Call, connection: Connection) {
        // sawPooled is set on every acquisition, so snapshot reports reuse only when no connect
        // was seen.
        runCatching { sawPooled = true; if (!sawConnect) enter("connection_pooled") }
    }

    override fun requestHeadersStart(call: Call)                        = enter("request_headers")
    override fun requestHeadersEnd(call: Call, request: Request)         = enter("request_headers_sent")
    override fun requestBodyStart(call: Call)                           = enter("request_body")
    override fun requestBodyEnd(call: Call, byteCount: Long)            = enter("request_body_sent")
    override fun requestFailed(call: Call, ioe: IOException) {
        // Keeps a more specific request_ phase and otherwise labels the failure request_write. It
        // writes lastPhase directly, so phaseStartNs still marks the start of the earlier phase.
        runCatching { if (!lastPhase.startsWith("request_")) lastPhase = "request_write"; terminalFail = true }
    }
    override fun responseHeadersStart(call: Call)                       = enter("response_headers")
    override fun responseHeadersEnd(call: Call, response: Response)     = enter("response_headers_received")
    override fun responseBodyStart(call: Call)                          = enter("response_body")
    override fun responseBodyEnd(call: Call, byteCount: Long)           = enter("response_body_received")
    override fun responseFailed(call: Call, ioe: IOException) {
        // Follows the same pattern as requestFailed on the response side, falling back to
        // response_read.
        runCatching { if (!lastPhase.startsWith("response_")) lastPhase = "response_read"; terminalFail = true }
    }
    // If a failure is still recorded, enter ignores this event, so the failed phase survives the
    // end of the call.
    override fun callEnd(call: Call)                                    = enter("call_completed")
    override fun callFailed(call: Call, ioe: IOException) {
        // Only sets the freeze; the phase left by earlier events remains the reported failure
        // point.
        runCatching { terminalFail = true }
    }
}
