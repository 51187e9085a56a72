/*
 * Closes the navigation drawer; callers need a coroutine because close suspends.
 */
package org.telvara.chess.ui.list

import androidx.compose.material3.DrawerState

class CloseDrawerFromContent(
    private val drawerState: DrawerState,
) {
    suspend fun invoke() {
        drawerState.close()
    }
}
