package org.telvara.chat.model

/**
 * Null URLs mean the chat's own attachment paths, which the message view builds from the id.
 */
data class ChatAttachment(
    val id: String = "",
    val url: String? = null,
    val thumbnailUrl: String? = null,
)
