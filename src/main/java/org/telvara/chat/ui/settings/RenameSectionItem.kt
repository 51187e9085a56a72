/*
 * Draws a titled text field bound to a shared draft string, plus a button that sends that draft to
 * the view model as the new chat name. The caller owns nameDraft and its starting value. The view
 * model's ui state supplies the current chat name and the saving flag that gate the button.
 */
package org.telvara.chat.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.chat.R

/** Rename section of the chat settings list. The button is enabled only for a non-blank name
 *  that differs from the current one while nothing is being saved. */
internal class RenameSectionItem(
    private val nameDraft: MutableState<String>,
    private val viewModel: ChatSettingsViewModel,
    private val uiState: State<ChatSettingsUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(stringResource(R.string.chat_settings_rename), style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // This is a single-line input, and each keystroke replaces nameDraft.value, which
        // recomposes this item with the new text.
        OutlinedTextField(
            value = nameDraft.value,
            onValueChange = { nameDraft.value = it },
            singleLine = true,
            label = { Text(stringResource(R.string.chat_settings_rename)) },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        // For example, with the current name "Team", a draft of "Team" or "  " leaves the button
        // disabled. A draft of "Team2" enables it unless isSaving is true.
        OutlinedButton(
            onClick = { viewModel.rename(nameDraft.value) },
            enabled = nameDraft.value.isNotBlank() && nameDraft.value != uiState.value.chat.name && !uiState.value.isSaving,
            content = { Text(stringResource(R.string.chat_settings_rename)) },
        )
    }
}
