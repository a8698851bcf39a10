/*
 * Fans each overridden OkHttp call-lifecycle event out to two listeners, always the primary first
 * and then the secondary, with the same arguments. Each delivery runs inside safeRun, so an
 * exception thrown by one listener is discarded. That exception neither stops the other listener
 * from receiving the event nor reaches the code that reported the event. The class keeps no state
 * of its own beyond the two listener references, and the per-call event order is whatever the
 * caller drives.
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

// ---------------------------------------------------------------------------
// Internal: CompositeEventListener (forwards to two listeners)
// ---------------------------------------------------------------------------

internal class CompositeEventListener(
    private val primary: EventListener,
    private val secondary: EventListener
) : EventListener() {

    /**
     * Runs the block and swallows every Throwable, including Errors, so nothing escapes to the
     * caller. For example, if primary.callStart throws IllegalStateException, the exception is
     * dropped and secondary.callStart still runs. The call then continues as if both listeners had
     * returned normally.
     */
    private fun safeRun(block: () -> Unit) {
        try { block() } catch (_: Throwable) { /* ignore */ }
    }

    override fun callStart(call: Call) {
        // Every override uses this pattern of two separate safeRun calls, primary then secondary.
        // The secondary therefore always sees an event after the primary has finished or failed on
        // it. Wrapping both calls in a single safeRun would let a primary failure skip the
        // secondary.
        safeRun { primary.callStart(call) }
        safeRun { secondary.callStart(call) }
    }

    override fun dnsStart(call: Call, domainName: String) {
        safeRun { primary.dnsStart(call, domainName) }
        safeRun { secondary.dnsStart(call, domainName) }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        safeRun { primary.dnsEnd(call, domainName, inetAddressList) }
        safeRun { secondary.dnsEnd(call, domainName, inetAddressList) }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        safeRun { primary.connectStart(call, inetSocketAddress, proxy) }
        safeRun { secondary.connectStart(call, inetSocketAddress, proxy) }
    }

    override fun secureConnectStart(call: Call) {
        safeRun { primary.secureConnectStart(call) }
        safeRun { secondary.secureConnectStart(call) }
    }

    /**
     * The handshake is nullable and is forwarded as-is, so both listeners must handle null
     * themselves.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        safeRun { primary.secureConnectEnd(call, handshake) }
        safeRun { secondary.secureConnectEnd(call, handshake) }
    }

    /**
     * Protocol may be null here and in connectFailed; it is passed through without substitution.
     */
    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        safeRun { primary.connectEnd(call, inetSocketAddress, proxy, protocol) }
        safeRun { secondary.connectEnd(call, inetSocketAddress, proxy, protocol) }
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        safeRun { primary.connectFailed(call, inetSocketAddress, proxy, protocol, ioe) }
        safeRun { secondary.connectFailed(call, inetSocketAddress, proxy, protocol, ioe) }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        safeRun { primary.connectionAcquired(call, connection) }
        safeRun { secondary.connectionAcquired(call, connection) }
    }

    override fun requestHeadersStart(call: Call) {
        safeRun { primary.requestHeadersStart(call) }
        safeRun { secondary.requestHeadersStart(call) }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        safeRun { primary.requestHeadersEnd(call, request) }
        safeRun { secondary.requestHeadersEnd(call, request) }
    }

    override fun requestBodyStart(call: Call) {
        safeRun { primary.requestBodyStart(call) }
        safeRun { secondary.requestBodyStart(call) }
    }

    /**
     * The same byteCount reaches both listeners unchanged; nothing here sums or checks it.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        safeRun { primary.requestBodyEnd(call, byteCount) }
        safeRun { secondary.requestBodyEnd(call, byteCount) }
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        safeRun { primary.requestFailed(call, ioe) }
        safeRun { secondary.requestFailed(call, ioe) }
    }

    override fun responseHeadersStart(call: Call) {
        safeRun { primary.responseHeadersStart(call) }
        safeRun { secondary.responseHeadersStart(call) }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        safeRun { primary.responseHeadersEnd(call, response) }
        safeRun { secondary.responseHeadersEnd(call, response) }
    }

    override fun responseBodyStart(call: Call) {
        safeRun { primary.responseBodyStart(call) }
        safeRun { secondary.responseBodyStart(call) }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        safeRun { primary.responseBodyEnd(call, byteCount) }
        safeRun { secondary.responseBodyEnd(call, byteCount) }
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        safeRun { primary.responseFailed(call, ioe) }
        safeRun { secondary.responseFailed(call, ioe) }
    }

    override fun callEnd(call: Call) {
        safeRun { primary.callEnd(call) }
        safeRun { secondary.callEnd(call) }
    }

    /**
     * Both listeners receive the same IOException instance. Anything the primary does to it, such
     * as adding suppressed exceptions, is visible to the secondary.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        safeRun { primary.callFailed(call, ioe) }
        safeRun { secondary.callFailed(call, ioe) }
    }
}
