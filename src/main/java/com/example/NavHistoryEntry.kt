package com.example

import com.example.ui.components.AppNavDestination

/**
 * One saved navigation step: a [destination] plus whether it was opened
 * from the drawer.
 */
data class NavHistoryEntry(
    val destination: AppNavDestination,
    val openedFromDrawer: Boolean = false
)
