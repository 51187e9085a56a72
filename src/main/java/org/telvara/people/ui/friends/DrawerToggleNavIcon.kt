/*
 * Composable function object drawing a menu icon button. A tap launches DrawerState.open in the
 * supplied scope, because open suspends and onClick is a plain, non-suspending callback.
 */
package org.telvara.people.ui.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hamburger button that opens the navigation drawer.
 */
internal class DrawerToggleNavIcon(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The "Menu" content description is the label that accessibility services announce for
        // this icon.
        IconButton(
            onClick = {
                drawerScope.launch { drawerState.open() }
            },
            content = {
                Icon(Icons.Default.Menu, contentDescription = "Menu")
            },
        )
    }
}
