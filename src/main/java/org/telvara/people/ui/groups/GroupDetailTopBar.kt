package org.telvara.people.ui.groups

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import org.telvara.android.ui.components.NotificationBell
import org.telvara.people.R

@OptIn(ExperimentalMaterial3Api::class)
private class GroupDetailTopBar(
    private val state: State<GroupDetailViewModel.UiState>,
    private val onBack: () -> Unit,
    private val onOpenNotifications: () -> Unit,
    private val viewModel: GroupDetailViewModel,
    private val overflowOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The title shows the generic group label until a group is present, and long names are cut
        // to one line.
        TopAppBar(
            title = {
                val name = state.value.group?.name
                Text(
                    text = name ?: stringResource(R.string.people_group_title),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                    )
                }
            },
            actions = {
                NotificationBell(onOpenNotifications)
                if (state.value.group != null) {
                    // Add and the overflow menu appear only once a group is present, so neither
                    // action can run without one.
                    IconButton(onClick = { viewModel.openAddDialog() }) {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                        )
                    }
                    // Overflow menu anchored to its button
                    Box {
                        // The open flag is owned by the caller; this button only sets it, and
                        // dismissing or picking an item clears it.
                        IconButton(onClick = { overflowOpen.value = true }) {
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = null,
                            )
                        }
                        DropdownMenu(
                            expanded = overflowOpen.value,
                            onDismissRequest = { overflowOpen.value = false },
                        ) {
                            // The menu is closed before the delete confirmation opens, so it does
                            // not stay expanded behind it.
                            DropdownMenuItem(
                                text = {
                                    Text(text = stringResource(R.string.people_group_delete))
                                },
                                onClick = {
                                    overflowOpen.value = false
                                    viewModel.openDeleteConfirm()
                                },
                                leadingIcon = {
                                    Icon(
                                        imageVector = Icons.Filled.Delete,
                                        contentDescription = null,
                                    )
                                },
                            )
                        }
                    }
                }
            },
        )
    }
}
