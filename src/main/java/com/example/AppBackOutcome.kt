/*
 * Models the two outcomes a back press can produce.
 */
package com.example

import com.example.ui.components.AppNavDestination

/**
 * Result of processing back.
 */
sealed interface AppBackOutcome {
    /**
     * Carries the destination and trimmed stack to apply after popping.
     */
    data class PopToDestination(
        val destination: AppNavDestination,
        val updatedStack: List<NavHistoryEntry>,
        val reopenDrawer: Boolean,
    ) : AppBackOutcome

    data object ShowExitConfirmation : AppBackOutcome
}
