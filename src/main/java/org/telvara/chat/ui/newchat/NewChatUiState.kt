package org.telvara.chat.ui.newchat

import org.telvara.android.api.MochiError
import org.telvara.chat.model.Chat
import org.telvara.chat.model.Friend

/**
 * created is the chat just started, for the screen to open.
 */
data class NewChatUiState(
    val friends: List<Friend> = emptyList(),
    val isLoading: Boolean = true,
    val isCreating: Boolean = false,
    val created: Chat? = null,
    val error: MochiError? = null,
)
