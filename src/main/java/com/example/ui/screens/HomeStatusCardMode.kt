/*
 * Declares a fixed set of three constants; each value is exactly one of them.
 */
package com.example.ui.screens

enum class HomeStatusCardMode {
    ACTIVE_SUBSCRIPTION,
    FREE_TRIAL,
    ACCOUNT_LOADING,
}
