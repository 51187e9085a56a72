/*
 * Holds the chat list screen's state: loaded chats, search visibility and query, loading flag and
 * last error.
 */
package org.telvara.chat.ui.chatlist

import org.telvara.android.api.MochiError
import org.telvara.chat.model.Chat

data class ChatListUiState(
    val chats: List<Chat> = emptyList(),
    val showSearch: Boolean = false,
    val searchQuery: String = "",
    val isLoading: Boolean = true,
    val error: MochiError? = null,
)
