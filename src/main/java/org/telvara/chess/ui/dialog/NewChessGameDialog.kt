/*
 * Lets the viewer pick one friend and start a game against them. State comes from
 * NewChessGameViewModel. While loading, only a spinner shows; after that, either a no-friends note
 * or a radio list. The chosen friend's id is kept locally, and Start hands it, with onCreated, to
 * the view model's create. The start button is enabled only when a friend is chosen and no
 * creation is running, and its label switches while a creation runs.
 */
package org.telvara.chess.ui.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.chess.R

/** Picks a friend to play; [onCreated] gets the new game's id. */
@Composable
fun NewChessGameDialog(
    onDismiss: () -> Unit,
    onCreated: (String) -> Unit,
    viewModel: NewChessGameViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // One id is held at a time, so picking another friend replaces the choice; it outlasts
    // recomposition but not the dialog.
    var opponent by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chess_new_title)) },
        text = {
            Column {
                // Loading takes precedence over everything else; the friend list is shown only
                // after loading and only when it is not empty.
                when {
                    state.isLoading -> CircularProgressIndicator()
                    state.friends.isEmpty() -> {
                        Text(stringResource(R.string.chess_new_no_friends_title), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(R.string.chess_new_no_friends_subtitle))
                    }
                    else -> {
                        Text(stringResource(R.string.chess_new_pick_opponent))
                        // Each whole row is selectable; the radio button has no click of its own,
                        // so a tap anywhere on the row picks that friend.
                        state.friends.forEach { friend ->
                            Row(
                                Modifier.fillMaxWidth().selectable(opponent == friend.id, onClick = { opponent = friend.id }),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(selected = opponent == friend.id, onClick = null)
                                Text(friend.name)
                            }
                        }
                    }
                }
                // The error line appears below whichever branch is active, so an error is reported
                // without hiding the list.
                if (state.error != null) Text(stringResource(R.string.chess_new_failed), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(
                onClick = { opponent?.let { viewModel.create(it, onCreated) } },
                enabled = opponent != null && !state.isCreating,
            ) { Text(stringResource(if (state.isCreating) R.string.chess_new_creating else R.string.chess_new_start_button)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
    )
}
