/*
 * Renders the controls under the rack from values the caller has already computed, and keeps no
 * state of its own. In exchange mode it shows only the pick count with cancel and confirm.
 * Otherwise it shows the draft's word scores, one error line for an engine or dictionary
 * rejection, and recall and submit once tiles are laid. Every action goes back through the
 * callbacks.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.words.R
import org.telvara.words.engine.DraftStatus
import org.telvara.words.engine.MoveDraft
import org.telvara.words.ui.detail.ValidState

/**
 * Below the rack: in exchange mode the count of tiles to swap with confirm and cancel; otherwise
 * the words the pending tiles form with their scores, the invalid text for a broken move or a word
 * the dictionary turns down, and recall and submit (showing the move's total).
 */
@Composable
fun MoveComposer(
    pendingCount: Int,
    exchangeMode: Boolean,
    exchangeSelectedCount: Int,
    draft: MoveDraft,
    draftWords: List<Pair<String, Int>>,
    wordValidationState: ValidState,
    draftScore: Int,
    onRecall: () -> Unit,
    onSubmit: () -> Unit,
    onConfirmExchange: () -> Unit,
    onCancelExchange: () -> Unit,
    canSubmit: Boolean,
    canRecall: Boolean,
    isSubmitting: Boolean,
    isExchanging: Boolean,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (exchangeMode) {
            Text(stringResource(R.string.words_detail_exchange_count, exchangeSelectedCount))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onCancelExchange) { Text(stringResource(R.string.words_detail_cancel)) }
                // Confirm needs at least one tile picked and no exchange already running.
                Button(onClick = onConfirmExchange, enabled = exchangeSelectedCount > 0 && !isExchanging) {
                    Text(stringResource(R.string.words_detail_exchange))
                }
            }
            // Exchange mode shows nothing of the draft.
            return@Column
        }
        if (draftWords.isNotEmpty()) {
            // Example: [(CAT, 5), (AT, 2)] shows "CAT 5  AT 2", with two spaces between words.
            Text(draftWords.joinToString("  ") { (word, score) -> "$word $score" }, style = MaterialTheme.typography.bodyMedium)
        }
        // Either rejection shows the same red line. The engine's message is used when it has one;
        // otherwise the generic text is shown, which is also the case for a word rejected by the
        // dictionary.
        val invalid = draft.status == DraftStatus.INVALID || wordValidationState == ValidState.INVALID
        if (invalid) {
            Text(
                draft.message ?: stringResource(R.string.words_detail_invalid_move),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Recall and submit appear only while tiles are laid.
        if (pendingCount > 0) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onRecall, enabled = canRecall) { Text(stringResource(R.string.words_detail_recall)) }
                // Submit stays off while the move is invalid, even when canSubmit is true, and
                // while a submission is running; its label carries draftScore.
                Button(onClick = onSubmit, enabled = canSubmit && !invalid && !isSubmitting) {
                    Text(stringResource(R.string.words_detail_submit, draftScore))
                }
            }
        }
    }
}
