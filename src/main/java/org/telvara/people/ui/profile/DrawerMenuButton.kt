/*
 * Renders a menu icon button that opens the drawer. The click handler is not a suspend context, so
 * it launches the suspending open() on the supplied drawerScope.
 */
package org.telvara.people.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DrawerMenuButton(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        IconButton(
            onClick = {
                drawerScope.launch { drawerState.open() }
            },
            content = {
                Icon(
                    Icons.Default.Menu,
                    contentDescription = null,
                )
            },
        )
    }
}
