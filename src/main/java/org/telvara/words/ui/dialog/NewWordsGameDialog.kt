/*
 * Frames new-game setup in an alert dialog and keeps no state of its own. Its body is a spinner
 * while loading, a no-friends notice when the list is empty, or a hint followed by the caller's
 * content. Start calls onConfirm only when isEnabled is true, and its label depends on isCreating.
 * Cancel calls onCancel, while an outside tap or back calls onDismiss.
 */
package org.telvara.words.ui.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.words.R
import org.telvara.words.model.NewGameFriend

/** A new game with one to three friends: [content] lists them (and the language); start creates it. */
@Composable
fun NewWordsGameDialog(
    isCreating: Boolean,
    onDismiss: () -> Unit,
    friends: List<NewGameFriend>,
    isLoading: Boolean,
    error: MochiError?,
    isEnabled: Boolean,
    onConfirm: () -> Unit,
    content: @Composable () -> Unit,
    onCancel: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.words_new_game_title)) },
        text = {
            Column {
                when {
                    isLoading -> CircularProgressIndicator()
                    friends.isEmpty() -> {
                        Text(stringResource(R.string.words_new_game_no_friends_title), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(R.string.words_new_game_no_friends_subtitle))
                    }
                    else -> {
                        Text(stringResource(R.string.words_new_game_opponents_hint))
                        content()
                    }
                }
                // The error shows under whichever of the three bodies is visible, the spinner
                // included.
                error?.let { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = onConfirm, enabled = isEnabled) { NewWordsGameDialogButtonContent(isCreating).invoke(this) }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text(stringResource(R.string.words_detail_cancel)) } },
    )
}
