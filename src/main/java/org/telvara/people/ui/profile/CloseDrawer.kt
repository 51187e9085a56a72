/*
 * Closes the given drawer when invoked, suspending in close() until the drawer has closed.
 */
package org.telvara.people.ui.profile

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class CloseDrawer(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
