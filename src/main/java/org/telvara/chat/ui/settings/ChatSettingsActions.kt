package org.telvara.chat.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.chat.R

/**
 * Renders exactly one of two buttons, chosen by the chat's left flag.
 */
internal class ChatSettingsActions(
    private val uiState: State<ChatSettingsUiState>,
    private val showLeaveDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
) {

    /**
     * Both buttons only raise a dialog flag; leaving or deleting needs a confirmation step.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keeps 16 dp between the member list above and the action button.
        Spacer(modifier = Modifier.height(16.dp))
        // An active chat can be left; a chat already left can only be deleted.
        if (uiState.value.chat.left == 0) {
            OutlinedButton(
                onClick = { showLeaveDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.chat_settings_leave))
            }
        } else {
            // Error-container colours mark deletion as destructive, unlike the outlined leave
            // button.
            val errorContainer = MaterialTheme.colorScheme.errorContainer
            val onErrorContainer = MaterialTheme.colorScheme.onErrorContainer
            androidx.compose.material3.Button(
                onClick = { showDeleteDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = errorContainer,
                    contentColor = onErrorContainer,
                ),
            ) {
                Text(stringResource(R.string.chat_settings_delete))
            }
        }
    }
}
