/*
 * Wraps an upstream auth-state flow so that each collection runs upstream through a collector that
 * drops Loading states.
 */
package com.example.data

import com.example.model.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AuthStateFilterFlow(private val upstream: Flow<AuthState>) : Flow<AuthState> {
    override suspend fun collect(collector: FlowCollector<AuthState>) {
        upstream.collect(AuthStateFilterCollector(collector))
    }
}
