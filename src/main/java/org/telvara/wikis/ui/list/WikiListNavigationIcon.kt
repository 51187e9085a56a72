/*
 * Shows the hamburger button that opens the navigation drawer when it is closed and closes it
 * otherwise.
 */
package org.telvara.wikis.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Navigation icon (hamburger) that toggles the drawer. */
internal class WikiListNavigationIcon(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke() {
        // The handler is remembered with scope and drawer state as keys, so a new lambda is made
        // only if either of them changes.
        IconButton(
            onClick = remember(drawerScope, drawerState) {
                {
                    // open and close are suspending animations, so they must run in a coroutine
                    // launched on drawerScope.
                    drawerScope.launch {
                        if (drawerState.isClosed) drawerState.open() else drawerState.close()
                    }
                }
            },
        ) {
            Icon(Icons.Default.Menu, contentDescription = "Toggle drawer")
        }
    }
}
