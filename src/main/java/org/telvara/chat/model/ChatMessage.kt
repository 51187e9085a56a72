package org.telvara.chat.model

import org.telvara.android.model.Attachment

/**
 * member is the sender's identity and name their display name; created is in seconds.
 */
data class ChatMessage(
    val id: String = "",
    val name: String = "",
    val member: String = "",
    val body: String = "",
    val attachments: List<Attachment> = emptyList(),
    val created: Long = 0,
)
