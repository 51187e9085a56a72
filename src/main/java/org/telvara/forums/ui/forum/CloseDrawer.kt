/*
 * Wraps DrawerState.close, suspending the caller until the drawer finishes closing.
 */
package org.telvara.forums.ui.forum

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
