/*
 * Plain data holders for wiki pages and what hangs off them, read from the wikis API's responses;
 * every field has a default, so each type has a no-argument constructor.
 */
package org.telvara.wikis.model

data class WikiPage(
    val slug: String = "",
    val title: String = "",
    val content: String = "",
    val tags: List<String> = emptyList(),
    val version: Int = 0,
    val updated: Long = 0,
    val published: Boolean = false,
)

/** One saved version of a page. */
data class Revision(
    val id: String = "",
    val version: Int = 0,
    val title: String = "",
    val content: String = "",
    val author: String = "",
    val name: String = "",
    val comment: String = "",
    val created: Long = 0,
)

/** An old slug that leads to [target]. */
data class Redirect(val source: String = "", val target: String = "", val created: Long = 0)

/**
 * Attachments are addressed by id in the API, and name can change through a rename.
 */
data class Attachment(
    val id: String = "",
    val name: String = "",
    val type: String = "",
    val size: Long = 0,
    val created: Long = 0,
)

/**
 * A node in a comment thread: children holds the replies, each a full comment that may have
 * replies of its own.
 */
data class WikiComment(
    val id: String = "",
    val page: String = "",
    val author: String = "",
    val name: String = "",
    val created: Long = 0,
    val edited: Long = 0,
    val body: String = "",
    val bodyMarkdown: String = "",
    val attachments: List<Attachment> = emptyList(),
    val children: List<WikiComment> = emptyList(),
)
