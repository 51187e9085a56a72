package org.telvara.chat.ui.chatlist

import org.telvara.chat.model.Chat

/**
 * Deletes by chat.id, never by fingerprint. Nothing runs until the lambda is invoked.
 */
internal fun deleteLeftChatAction(
    viewModel: ChatListViewModel,
    chat: Chat,
): () -> Unit = {
    viewModel.deleteLeftChat(chat.id)
}
