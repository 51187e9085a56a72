/*
 * Lays out the top bar's action icons: a search button, a create-feed button, and an overflow
 * button that anchors a dropdown. The dropdown's visibility is the shared showOverflowMenu flag:
 * the overflow icon sets it to true, and dismissal or any menu entry sets it to false.
 * FeedListOverflowMenuContent receives the same flag.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import org.telvara.feeds.R

internal class FeedListTopAppBarActions(
    private val onNavigateToFindFeeds: () -> Unit,
    private val viewModel: FeedListViewModel,
    private val showOverflowMenu: MutableState<Boolean>,
    private val onLogout: () -> Unit,
    private val showRssDialog: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        IconButton(onClick = onNavigateToFindFeeds) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.feeds_find_feeds),
            )
        }
        // Opening the create dialog is handled by the view model, not by local state.
        IconButton(onClick = { viewModel.showCreateDialog() }) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = stringResource(R.string.feeds_create_feed)
            )
        }

        // Putting the button and the menu in one Box anchors the dropdown to the overflow button.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(onClick = { showOverflowMenu.value = true }) {
                // The description string comes from the org.telvara.android resources, not from
                // this module's R.
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(org.telvara.android.R.string.common_more_options)
                )
            }
            // expanded follows showOverflowMenu, and tapping outside the menu or pressing back
            // clears the flag, which closes the menu.
            DropdownMenu(
                expanded = showOverflowMenu.value,
                onDismissRequest = { showOverflowMenu.value = false }
            ) {
                FeedListOverflowMenuContent(
                    onLogout = onLogout,
                    showOverflowMenu = showOverflowMenu,
                    showRssDialog = showRssDialog,
                ).apply { Content() }
            }
        }
    }
}
