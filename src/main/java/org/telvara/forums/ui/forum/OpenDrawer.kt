package org.telvara.forums.ui.forum

import androidx.compose.material3.DrawerState

/**
 * Wraps DrawerState.open, suspending the caller until the drawer finishes opening.
 */
internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
