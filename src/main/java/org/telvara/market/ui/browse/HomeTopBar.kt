/*
 * Composes the home screen's top app bar, pairing a shared title with a drawer-opening navigation
 * icon and a filter action. Each slot builds a fresh helper object and invokes it in place.
 */
package org.telvara.market.ui.browse

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

/**
 * Top app bar of the home screen: the drawer's [NavigationIcon] and the
 * [TopBarActions].
 */
class HomeTopBar(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: HomeViewModel,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The actions slot's RowScope receiver is passed through as this to TopBarActions.
        TopAppBar(
            title = ComposableSingletons_HomeScreenKt.title,
            navigationIcon = {
                NavigationIcon(drawerScope = drawerScope, drawerState = drawerState)()
            },
            actions = {
                TopBarActions(viewModel = viewModel)(this)
            },
        )
    }
}
