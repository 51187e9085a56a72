package org.telvara.go.ui.list

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer has finished closing or the call is cancelled.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
