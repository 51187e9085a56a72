/*
 * Builds the list screen's top bar: a title, a menu button that opens the navigation drawer, and
 * an overflow menu with a single logout entry. The drawer opens through the caller's coroutine
 * scope because DrawerState.open suspends. The overflow menu's visibility lives in caller-owned
 * MutableState, so the caller can read or reset it.
 */
package org.telvara.words.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.telvara.words.generated.resources.Res
import org.telvara.words.generated.resources.app_name
import org.telvara.words.generated.resources.board_scores_title
import org.telvara.words.generated.resources.hub_more
import org.telvara.words.generated.resources.logout

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WordsGameListTopBar(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit,
) {
    TopAppBar(
        title = { Text(stringResource(Res.string.app_name)) },
        navigationIcon = {
            IconButton(onClick = { drawerScope.launch { drawerState.open() } }) {
                // The menu button's accessibility label is the board scores title string.
                Icon(Icons.Default.Menu, contentDescription = stringResource(Res.string.board_scores_title))
            }
        },
        actions = {
            Box {
                // This only sets the flag, and the DropdownMenu below reads that same state as its
                // expanded value.
                IconButton(onClick = { showOverflow.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = stringResource(Res.string.hub_more))
                }
                // Tapping outside or pressing back dismisses the menu by resetting the shared
                // flag.
                DropdownMenu(expanded = showOverflow.value, onDismissRequest = { showOverflow.value = false }) {
                    // The flag is cleared before onLogout runs, so the menu is already closed when
                    // logout starts.
                    DropdownMenuItem(
                        text = { Text(stringResource(Res.string.logout)) },
                        onClick = {
                            showOverflow.value = false
                            onLogout()
                        },
                    )
                }
            }
        },
    )
}
