/*
 * Supplies the two entries of the feed list's overflow dropdown: one opens the RSS export dialog
 * and the other logs out. Each entry first sets showOverflowMenu to false so the menu closes, then
 * acts through the shared showRssDialog flag or the onLogout callback rather than doing the work
 * itself.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.feeds.R

internal class FeedListOverflowMenuContent(
    private val onLogout: () -> Unit,
    private val showOverflowMenu: MutableState<Boolean>,
    private val showRssDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.feeds_global_rss_export)) },
            onClick = {
                showOverflowMenu.value = false
                showRssDialog.value = true
            }
        )
        // The logout entry clears the menu flag before calling onLogout, and unlike the export
        // entry it has a leading icon.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.feeds_logout)) },
            onClick = {
                showOverflowMenu.value = false
                onLogout()
            },
            leadingIcon = {
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
            }
        )
    }
}
