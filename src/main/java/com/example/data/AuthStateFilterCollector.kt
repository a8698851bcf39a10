/*
 * Forwards every auth state except Loading to the wrapped collector, so downstream never receives
 * a Loading emission.
 */
package com.example.data

import com.example.model.AuthState
import kotlinx.coroutines.flow.FlowCollector

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class AuthStateFilterCollector(private val downstream: FlowCollector<AuthState>) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        if (value !is AuthState.Loading) {
            downstream.emit(value)
        }
    }
}
