/*
 * Models sign-in status: signed in with an account, signed out, or still loading.
 */
package com.example.model

sealed class AuthState {
    data class Authenticated(val account: UserAccount) : AuthState()
    data object Unauthenticated : AuthState()
    data object Loading : AuthState()
}
