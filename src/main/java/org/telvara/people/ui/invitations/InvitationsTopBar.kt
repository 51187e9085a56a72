/*
 * Builds the invitations top bar. The menu icon opens the drawer by launching
 * InvitationsDrawerOpen in drawerScope. The overflow menu's open flag lives in the caller's
 * MutableState, so it outlives this function's recompositions. Choosing settings closes that menu,
 * then calls viewModel.openSettings().
 */
package org.telvara.people.ui.invitations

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
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.people.R

/**
 * The opt-in is required because TopAppBar is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InvitationsTopBar(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    showOverflow: MutableState<Boolean>,
    viewModel: InvitationsViewModel,
) {
    // DrawerState.open() suspends while the drawer animates, so the click handler launches it in
    // drawerScope instead of calling it directly.
    TopAppBar(
        title = { Text(stringResource(R.string.people_invitations_title)) },
        navigationIcon = {
            IconButton(
                onClick = { drawerScope.launch(block = InvitationsDrawerOpen(drawerState = drawerState)) },
                content = { Icon(Icons.Filled.Menu, contentDescription = null) },
            )
        },
        actions = {
            // Overflow button with its menu anchored in the same box
            Box {
                // Setting the flag to true recomposes the DropdownMenu below, which expands it.
                IconButton(onClick = { showOverflow.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                // Wrapping the button and menu in one Box anchors the menu to the button.
                // onDismissRequest, fired on an outside tap or back press, resets the flag.
                DropdownMenu(
                    expanded = showOverflow.value,
                    onDismissRequest = { showOverflow.value = false },
                ) {
                    // The flag is cleared before openSettings(), so the menu is closed if this
                    // screen stays visible.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.people_invite_settings)) },
                        onClick = {
                            showOverflow.value = false
                            viewModel.openSettings()
                        },
                    )
                }
            }
        },
    )
}
