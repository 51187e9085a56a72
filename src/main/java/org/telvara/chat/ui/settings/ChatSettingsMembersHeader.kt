package org.telvara.chat.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.chat.R

/**
 * Header row for the members section; the add-member button shows only while the chat's left flag
 * is zero.
 */
internal class ChatSettingsMembersHeader(
    private val viewModel: ChatSettingsViewModel,
    private val uiState: State<ChatSettingsUiState>,
    private val showAddMember: MutableState<Boolean>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) takes the spare width, pushing the button to the row's end despite Start
            // arrangement.
            Text(
                text = stringResource(R.string.chat_settings_members),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Members can only be added while the chat has not been left.
            if (uiState.value.chat.left == 0) {
                // Starts a friends load on every click, then raises the add-member flag.
                OutlinedButton(onClick = {
                    viewModel.loadFriends()
                    showAddMember.value = true
                }) {
                    Text(stringResource(R.string.chat_settings_add_member))
                }
            }
        }
    }
}
