/*
 * Wraps a Compose DrawerState so run() suspends while the drawer closes.
 */
package com.example

import androidx.compose.material3.DrawerState

private class CloseDrawer2(
    private val drawerState: DrawerState
) {
    suspend fun run() = drawerState.close()
}
