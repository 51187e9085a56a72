/*
 * Suspends until the drawer state finishes opening; it must run in a coroutine, as the navigation
 * icon's click does.
 */
package org.telvara.market.ui.browse

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the drawer via the [drawerState].
 */
class OpenDrawerTask(private val drawerState: DrawerState) {
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(scope: CoroutineScope) {
        drawerState.open()
    }
}
