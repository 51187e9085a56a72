/*
 * Suspends until the given drawer state finishes closing, so it must be called from a coroutine.
 */
package org.telvara.market.ui.browse

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

/**
 * Closes the drawer via the [drawerState].
 */
class CloseDrawerTask(private val drawerState: DrawerState) {
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
