/*
 * Plain data classes for forum JSON. Every property has a default, which gives each class a
 * no-argument constructor and "", 0, false or empty-list values when a field is absent. Only Post
 * and ForumComment carry the forum id, creation time, counts and status.
 */
package org.telvara.forums.model

import org.telvara.android.model.Attachment

data class Forum(
    val id: String = "",
    val name: String = "",
    val fingerprint: String = "",
    val bannerHtml: String = "",
    val members: Int = 0,
    val updated: Long = 0,
)

/** A tag on a post; [qid] names its label for interest votes. */
data class PostTag(val id: String = "", val label: String = "", val qid: String = "")

/**
 * body and bodyMarkdown are separate strings. userVote is nullable here and in ForumComment, the
 * only nullable properties in these models.
 */
data class Post(
    val id: String = "",
    val forum: String = "",
    val title: String = "",
    val name: String = "",
    val member: String = "",
    val created: Long = 0,
    val tags: List<PostTag> = emptyList(),
    val body: String = "",
    val bodyMarkdown: String = "",
    val attachments: List<Attachment> = emptyList(),
    val userVote: String? = null,
    val up: Int = 0,
    val down: Int = 0,
    val comments: Int = 0,
    val status: String = "",
    val pinned: Boolean = false,
    val locked: Boolean = false,
)

data class User(val id: String = "", val name: String = "")

/**
 * parent holds the same kind of value that ForumsRepository.comment sends as "parent".
 */
data class ForumComment(
    val id: String = "",
    val post: String = "",
    val parent: String = "",
    val member: String = "",
    val name: String = "",
    val body: String = "",
    val created: Long = 0,
    val up: Int = 0,
    val down: Int = 0,
    val userVote: String? = null,
    val status: String = "",
)

data class ForumMember(val id: String = "", val name: String = "")

data class ModerationLogEntry(val id: String = "", val moderator: String = "", val action: String = "", val target: String = "", val created: Long = 0)

data class ModerationReport(val id: String = "", val target: String = "", val reason: String = "", val details: String = "", val status: String = "")

data class RecommendedForum(val id: String = "", val name: String = "", val fingerprint: String = "")

/**
 * expires defaults to 0 when absent.
 */
data class Restriction(val user: String = "", val name: String = "", val type: String = "", val expires: Long = 0)

data class DirectoryEntry(val id: String = "", val name: String = "", val fingerprint: String = "")

/**
 * Three separate counters, each 0 if the server omits it.
 */
data class ModerationQueueCounts(val posts: Int = 0, val comments: Int = 0, val reports: Int = 0)
