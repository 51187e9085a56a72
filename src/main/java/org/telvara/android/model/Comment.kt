/*
 * A comment with its attachments and its replies, nested as child comments to form a tree.
 */
package org.telvara.android.model

data class Comment(
    val id: String,
    val name: String? = null,
    val text: String? = null,
    val author: String = "",
    val created: Long = 0,
    val attachments: List<Attachment> = emptyList(),
    val children: List<Comment> = emptyList(),
)
