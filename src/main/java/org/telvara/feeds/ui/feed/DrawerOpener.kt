package org.telvara.feeds.ui.feed

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that opens the navigation drawer.
 */
internal class DrawerOpener(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; open() suspends until the drawer is open.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.open()
    }
}
