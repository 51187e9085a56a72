/*
 * Closes the given drawer when launched as a coroutine block. The scope argument goes unused.
 */
package org.telvara.people.ui.invitations

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class InvitationsDrawerClose(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { drawerState.close() }
}
