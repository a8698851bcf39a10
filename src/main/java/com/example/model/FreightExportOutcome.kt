/*
 * An export attempt yields either the payload to export or the reason it was blocked.
 */
package com.example.model

sealed interface FreightExportOutcome {
    data class Allowed(val payload: FreightExportPayload) : FreightExportOutcome
    data class Blocked(val reason: FreightExportBlockReason) : FreightExportOutcome
}
