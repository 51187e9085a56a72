/*
 * Draws three top-bar buttons. One toggles search through the view model, one hands control to the
 * caller's find callback, and one opens an overflow menu whose only entry logs out. The menu's
 * open flag is a MutableState owned by the caller. The overflow button sets it, and both dismissal
 * and the logout entry clear it.
 */
package org.telvara.crm.ui.crmlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.crm.R

// Top app bar actions: search toggle, find CRMs and the overflow menu with logout.
@Composable
internal fun RowScope.CrmTopBarActions(
    viewModel: CrmListViewModel,
    onFindCrms: () -> Unit,
    uiState: androidx.compose.runtime.State<CrmListUiState>,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit
) {
    IconButton(
        onClick = { viewModel.toggleSearch() },
    ) {
        // Icon and description both follow showSearch. While search is open, the button reads as
        // close, and the same toggle click hides search again.
        val icon = if (uiState.value.showSearch) Icons.Default.Close else Icons.Default.Search
        val desc = if (uiState.value.showSearch) stringResource(R.string.crm_list_close_search) else stringResource(R.string.crm_list_search)
        androidx.compose.material3.Icon(icon, contentDescription = desc)
    }
    IconButton(
        onClick = onFindCrms,
    ) {
        androidx.compose.material3.Icon(Icons.Default.Add, contentDescription = stringResource(R.string.crm_list_find_crms))
    }
    // Keeping the button and the menu in one Box anchors the dropdown to the overflow button.
    Box {
        IconButton(
            onClick = { showOverflow.value = true },
        ) {
            androidx.compose.material3.Icon(Icons.Default.MoreVert, contentDescription = stringResource(org.telvara.android.R.string.common_more_options))
        }

        DropdownMenu(
            expanded = showOverflow.value,
            onDismissRequest = { showOverflow.value = false },
        ) {
            // The entry clears the menu flag before calling onLogout, so the menu is already
            // collapsed when logout starts.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.crm_list_logout)) },
                onClick = {
                    showOverflow.value = false
                    onLogout()
                },
                leadingIcon = {
                    androidx.compose.material3.Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
                },
            )
        }
    }
}
