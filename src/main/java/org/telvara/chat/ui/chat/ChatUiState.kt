package org.telvara.chat.ui.chat

import android.net.Uri
import org.telvara.android.api.MochiError
import org.telvara.chat.model.Chat
import org.telvara.chat.model.ChatMessage

/**
 * messages run oldest first; pendingAttachments are the picked files, in the order they will be sent.
 */
data class ChatUiState(
    val chat: Chat = Chat(),
    val identity: String = "",
    val messages: List<ChatMessage> = emptyList(),
    val hasMore: Boolean = false,
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val pendingAttachments: List<Uri> = emptyList(),
    val error: MochiError? = null,
)
