package org.telvara.chat.ui.chatlist

import org.telvara.chat.model.Chat

/**
 * Passes the fingerprint, falling back to chat.id only when the fingerprint is empty.
 */
internal fun chatClickAction(
    chat: Chat,
    onChatClick: (String) -> Unit,
): () -> Unit = {
    onChatClick(chat.fingerprint.ifEmpty { chat.id })
}
