/*
 * Builds navigation history as immutable lists: push appends a destination, and navigateBack pops
 * one entry or asks to exit. Callers must keep the returned stack, since nothing here holds state.
 */
package com.example

import com.example.ui.components.AppNavDestination

/**
 * In-app navigation stack; no Android dependencies.
 */
object AppBackStackNavigator {

    fun push(
        currentStack: List<NavHistoryEntry>,
        destination: AppNavDestination,
        openedFromDrawer: Boolean = false,
    ): List<NavHistoryEntry> {
        // Identity check: pushing the current top destination again returns the same list
        // unchanged.
        if (currentStack.lastOrNull()?.destination === destination) return currentStack
        return currentStack + NavHistoryEntry(destination, openedFromDrawer)
    }

    fun navigateBack(currentStack: List<NavHistoryEntry>): AppBackOutcome {
        val top = currentStack.lastOrNull() ?: return AppBackOutcome.ShowExitConfirmation

        // Never pop to empty; with a single entry left, back asks to exit instead.
        if (currentStack.size <= 1) return AppBackOutcome.ShowExitConfirmation

        // The drawer flag comes from the removed entry, not the one revealed.
        val reopenDrawer = top.openedFromDrawer
        val popped = currentStack.dropLast(1)
        val nextTop = popped.last()

        return AppBackOutcome.PopToDestination(
            destination = nextTop.destination,
            updatedStack = popped,
            reopenDrawer = reopenDrawer,
        )
    }
}
