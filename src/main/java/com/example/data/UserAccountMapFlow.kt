/*
 * Exposes an auth-state flow as a flow of nullable accounts by collecting upstream through the
 * mapping collector on each collection.
 */
package com.example.data

import com.example.model.AuthState
import com.example.model.UserAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserAccountMapFlow(private val upstream: Flow<AuthState>) : Flow<UserAccount?> {
    override suspend fun collect(collector: FlowCollector<UserAccount?>) {
        upstream.collect(UserAccountMapCollector(collector))
    }
}
