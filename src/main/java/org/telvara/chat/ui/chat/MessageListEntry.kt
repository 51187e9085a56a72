package org.telvara.chat.ui.chat

import org.telvara.chat.model.ChatMessage

/** A row of the message list: a day's header (created in seconds, as the message's) or a message. */
sealed class MessageListEntry {
    data class DateHeader(val dayKey: String, val created: Long) : MessageListEntry()

    data class MessageItem(val message: ChatMessage) : MessageListEntry()
}
