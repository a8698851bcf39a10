/*
 * Maps each auth state to an account, emitting the account for Authenticated states and null for
 * every other state, including Loading.
 */
package com.example.data

import com.example.model.AuthState
import com.example.model.UserAccount
import kotlinx.coroutines.flow.FlowCollector

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class UserAccountMapCollector(private val downstream: FlowCollector<UserAccount?>) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        val account = (value as? AuthState.Authenticated)?.account
        downstream.emit(account)
    }
}
