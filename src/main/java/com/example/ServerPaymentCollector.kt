/*
 * Copies each server payment observation that a flow emits into the given Compose state, replacing
 * the previous value.
 */
package com.example

import androidx.compose.runtime.MutableState
import com.example.data.ServerPaymentObservation
import kotlinx.coroutines.flow.FlowCollector

internal class ServerPaymentCollector(
    private val observationState: MutableState<ServerPaymentObservation?>
) : FlowCollector<ServerPaymentObservation> {
    override suspend fun emit(value: ServerPaymentObservation) {
        observationState.value = value
    }
}
