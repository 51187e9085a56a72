/*
 * Keeps a coroutine scope beside the drawer state, because the click handler cannot suspend but
 * opening the drawer does.
 */
package org.telvara.words.ui.list

import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sidebar toggle: opens the drawer when tapped. */
internal class MenuIconButton(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke() {
        // The content lambda is empty, so nothing is drawn inside the button.
        IconButton(onClick = { scope.launch { drawerState.open() } }) { }
    }
}
