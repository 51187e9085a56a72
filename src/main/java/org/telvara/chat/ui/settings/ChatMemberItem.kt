package org.telvara.chat.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.telvara.chat.model.ChatMember

internal class ChatMemberItem(
    private val items: List<ChatMember>,
    private val viewModel: ChatSettingsViewModel,
    private val uiState: State<ChatSettingsUiState>,
    private val memberToRemove: MutableState<ChatMember?>,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the list lookup throws.
        val member = items[index]
        // The current identity is never removable, and after leaving nobody is; onRemove only
        // records the member.
        MemberRow(
            member = member,
            isSelf = member.id == uiState.value.identity,
            canRemove = uiState.value.chat.left == 0 && member.id != uiState.value.identity,
            serverUrl = viewModel.getServerUrl(),
            onRemove = { memberToRemove.value = member },
        )
    }
}
