package org.telvara.chat.ui.settings

import org.telvara.android.api.MochiError
import org.telvara.chat.model.Chat
import org.telvara.chat.model.Friend

/**
 * friends are those who can still be added (not already members); isDeleted tells the screen to
 * leave once the chat is gone from the user's list.
 */
data class ChatSettingsUiState(
    val chat: Chat = Chat(),
    val identity: String = "",
    val friends: List<Friend> = emptyList(),
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isDeleted: Boolean = false,
    val error: MochiError? = null,
)
