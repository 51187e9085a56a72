/*
 * Shows the 26 letters as buttons in rows of six (the last row has two), with no confirm button. A
 * tap hands the letter to onPick, and both cancel and an outside tap call onDismiss.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.words.R

/** Picks the letter a blank tile plays, A to Z. */
@Composable
fun BlankTileDialog(onPick: (Char) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.words_detail_blank_title)) },
        text = {
            Column {
                ('A'..'Z').chunked(6).forEach { letters ->
                    Row {
                        // Picking a letter does not close the dialog; closing is left to the
                        // caller's state.
                        letters.forEach { letter -> TextButton(onClick = { onPick(letter) }) { Text(letter.toString()) } }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.words_detail_cancel)) } },
    )
}
