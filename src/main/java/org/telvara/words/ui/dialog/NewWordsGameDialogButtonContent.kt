/*
 * Fills the start button of the new-game dialog. While isCreating is true it shows a small
 * spinner, otherwise an add icon, and in both cases the start label follows.
 */
package org.telvara.words.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.words.R

internal class NewWordsGameDialogButtonContent(
    private val isCreating: Boolean,
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // Both branches take 16dp plus a 6dp spacer, so the label stays in place when the spinner
        // and the icon swap.
        if (isCreating) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.size(6.dp))
        } else {
            // The icon has no content description because the text label beside it names the
            // action.
            Icon(Icons.Default.Add, contentDescription = null, Modifier.size(16.dp))
            Spacer(Modifier.size(6.dp))
        }
        Text(stringResource(R.string.words_new_game_start))
    }
}
