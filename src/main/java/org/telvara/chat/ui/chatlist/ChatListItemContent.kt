package org.telvara.chat.ui.chatlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.chat.model.Chat

// `items(count, itemContent)` hands the content lambda a single `Int` index, so this
// looks up the chat at that index and renders its row.
internal class ChatListItemContent(
    private val items: List<Chat>,
    private val viewModel: ChatListViewModel,
    private val onChatClick: (Chat) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The list must be the one whose size was given to items(), so every index is valid.
        val chat = items[index]
        val serverUrl = viewModel.serverUrl
        // Row callbacks are remembered and rebuilt only when the chat or its handler changes.
        val onOpen = remember(chat, onChatClick) {
            ChatRowOpenAction(chat, onChatClick)
        }
        // Keyed on viewModel as well, so a new view model rebuilds the delete action.
        val onDelete = remember(viewModel, chat) {
            ChatRowSecondaryAction(viewModel, chat)
        }
        ChatRow(chat, serverUrl, onOpen, onDelete)
    }
}
