/*
 * Shows a menu icon button that opens the navigation drawer; the click launches a coroutine on the
 * supplied scope because opening the drawer suspends.
 */
package org.telvara.market.ui.browse

import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Navigation icon for the top bar. Opens the drawer by launching
 * [OpenDrawerTask] on [drawerScope].
 */
class NavigationIcon(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke() {
        // Keyed on scope and drawer state, so the click handler is rebuilt only when either one
        // changes.
        val openDrawer = remember(drawerScope, drawerState) {
            {
                drawerScope.launch {
                    OpenDrawerTask(drawerState).invoke(this)
                }
                // The launched Job is discarded, so the handler returns Unit as onClick expects.
                Unit
            }
        }
        IconButton(
            onClick = openDrawer,
            content = ComposableSingletons_HomeScreenKt.menuIcon,
        )
    }
}
