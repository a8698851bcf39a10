/*
 * Wraps a Compose DrawerState so run() suspends while the drawer opens.
 */
package com.example

import androidx.compose.material3.DrawerState

private class OpenDrawer3(
    private val drawerState: DrawerState
) {
    suspend fun run() = drawerState.open()
}
