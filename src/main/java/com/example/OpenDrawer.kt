/*
 * Suspends while the given drawer state animates to its open position.
 */
package com.example

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
