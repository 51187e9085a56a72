/*
 * Closes the navigation drawer, suspending until the close animation finishes.
 */
package org.telvara.chess.ui.list

import androidx.compose.material3.DrawerState

class CloseDrawerFromDrawer(
    private val drawerState: DrawerState,
) {
    suspend fun invoke() {
        drawerState.close()
    }
}
