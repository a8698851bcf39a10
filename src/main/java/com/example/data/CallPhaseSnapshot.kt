/*
 * Holds one tracker snapshot: the phase name, millisecond timings and the connection-reuse flag.
 */
package com.example.data

data class CallPhaseSnapshot(
    val lastPhase:          String,
    val phaseElapsedMs:     Long,
    val totalElapsedMs:     Long,
    val reusedConnection:   Boolean,
)
