/*
 * Builds the feed list's top app bar with a fixed title and passes the action buttons on to
 * FeedListTopAppBarActions. It keeps no state of its own: the view model, both MutableState flags
 * and the callbacks go straight through, so the caller owns the overflow menu and RSS dialog
 * flags.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.feeds.R

internal class FeedListTopAppBar(
    private val onNavigateToFindFeeds: () -> Unit,
    private val viewModel: FeedListViewModel,
    private val showOverflowMenu: MutableState<Boolean>,
    private val onLogout: () -> Unit,
    private val showRssDialog: MutableState<Boolean>,
) {
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun Content() {
        // Only the container color is overridden, set to the theme's surface color; every other
        // app bar color keeps its TopAppBarDefaults value.
        TopAppBar(
            title = { Text(stringResource(R.string.feeds_title)) },
            actions = {
                FeedListTopAppBarActions(
                    onNavigateToFindFeeds = onNavigateToFindFeeds,
                    viewModel = viewModel,
                    showOverflowMenu = showOverflowMenu,
                    onLogout = onLogout,
                    showRssDialog = showRssDialog,
                ).apply { Content() }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        )
    }
}
