/*
 * Shows the floating add button, whose only effect is raising the caller's new-game dialog flag;
 * the label comes from a string resource.
 */
package org.telvara.words.ui.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.jetbrains.compose.resources.stringResource
import org.telvara.words.generated.resources.Res
import org.telvara.words.generated.resources.words_new_game

@Composable
internal fun WordsGameListFab(showNewGameDialog: MutableState<Boolean>) {
    // Sets the flag to true only; this button never clears it.
    FloatingActionButton(onClick = { showNewGameDialog.value = true }) {
        Icon(Icons.Default.Add, contentDescription = stringResource(Res.string.words_new_game))
    }
}
