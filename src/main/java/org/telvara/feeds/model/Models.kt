package org.telvara.feeds.model

import org.telvara.android.model.Attachment
import org.telvara.android.model.Comment

data class Feed(
    val id: String,
    val name: String = "",
    val fingerprint: String = "",
    val avatar: String? = null,
    val updated: Long = 0,
    val unread: Int = 0,
    val subscribed: Boolean = false,
)

data class Permissions(
    val canPost: Boolean = false,
    val manage: Boolean = false,
)

/** What an RSS source said of a post: its headline and the page it links to. */
data class RssData(val title: String? = null, val link: String? = null)

data class PostData(val rss: RssData? = null)

/** A tag on a post; [interest] is the user's standing interest in its label (-1, 0 or 1). */
data class Tag(val id: String = "", val label: String = "", val interest: Int = 0)

data class Post(
    val id: String,
    val feed: String = "",
    val feedFingerprint: String = "",
    val feedName: String = "",
    val body: String = "",
    val created: Long = 0,
    val data: PostData? = null,
    val sourceType: String = "",
    val tags: List<Tag> = emptyList(),
    val reactions: Map<String, Int> = emptyMap(),
    val myReaction: String = "",
    val attachments: List<Attachment> = emptyList(),
    val comments: List<Comment> = emptyList(),
)

data class Group(val id: String = "", val name: String = "")

data class Member(val id: String = "", val name: String = "")

data class Source(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val type: String = "",
    val credibility: Int = 50,
)
