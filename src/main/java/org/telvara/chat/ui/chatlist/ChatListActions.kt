package org.telvara.chat.ui.chatlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.chat.R

/**
 * Top-bar actions: a search toggle and an overflow menu. The caller owns showOverflow, so it can
 * also open or close the menu.
 */
@Composable
internal fun RowScope.ChatListActions(
    viewModel: ChatListViewModel,
    uiState: State<ChatListUiState>,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit,
) {
    IconButton(
        onClick = {
            viewModel.toggleSearch()
        },
    ) {
        // The icon and its description both follow showSearch, so while search is open the button
        // shows and reads as close.
        Icon(
            imageVector = if (uiState.value.showSearch) {
                Icons.Filled.Close
            } else {
                Icons.Filled.Search
            },
            contentDescription = if (uiState.value.showSearch) {
                stringResource(R.string.chat_list_close_search)
            } else {
                stringResource(R.string.chat_list_search)
            },
        )
    }
    // The overflow menu is anchored to its button through the enclosing Box.
    Box {
        IconButton(
            onClick = { showOverflow.value = true },
        ) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = stringResource(R.string.chat_list_more),
            )
        }
        // Dismissing the menu only resets showOverflow. No action runs.
        DropdownMenu(
            expanded = showOverflow.value,
            onDismissRequest = { showOverflow.value = false },
        ) {
            // The menu is closed before onLogout runs, so it is not left expanded whatever
            // onLogout does.
            DropdownMenuItem(
                text = {
                    Text(stringResource(R.string.chat_list_logout))
                },
                onClick = {
                    showOverflow.value = false
                    onLogout()
                },
                leadingIcon = {
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                },
            )
        }
    }
}
