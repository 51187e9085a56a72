/*
 * Suspend function object that closes the held drawer, suspending until DrawerState.close finishes
 * animating.
 */
package org.telvara.people.ui.friends

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class CloseDrawer(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
