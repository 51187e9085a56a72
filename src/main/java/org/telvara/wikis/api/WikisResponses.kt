package org.telvara.wikis.api

import org.telvara.android.model.AccessRule
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.model.Recommendation
import org.telvara.wikis.model.Redirect
import org.telvara.wikis.model.Revision
import org.telvara.wikis.model.WikiComment
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import org.telvara.wikis.model.WikiPermissions

data class WikiListResponse(val wikis: List<WikiInfo> = emptyList())

data class DirectoryResponse(val results: List<DirectoryEntry> = emptyList())

data class RecommendationsResponse(val wikis: List<Recommendation> = emptyList())

data class WikiInfoResponse(val wiki: WikiInfo? = null, val permissions: WikiPermissions = WikiPermissions())

/** A page with what its view shows beside it; [missingLinks] are the slugs it links to that have no page. */
data class PageResponse(
    val page: WikiPage = WikiPage(),
    val comments: Int = 0,
    val missingLinks: List<String> = emptyList(),
)

/** [pending] when the wiki's owner must still approve the change. */
data class UnsubscribeResponse(val ok: Boolean = false, val pending: Boolean = false)

data class UrlResponse(val url: String = "")

data class HistoryResponse(val revisions: List<Revision> = emptyList(), val version: Int = 0, val hasMore: Boolean = false)

data class RenderResponse(val html: String = "")

/** The renamed page, with how many redirects were kept and how many pages had their links updated. */
data class RenameResponse(val page: WikiPage = WikiPage(), val redirects: Int = 0, val links: Int = 0)

data class AttachmentsResponse(val attachments: List<Attachment> = emptyList())

/** A page's comment threads, with the page's title and the identity of the user asking. */
data class CommentsResponse(val comments: List<WikiComment> = emptyList(), val title: String = "", val identity: String = "")

data class RedirectsResponse(val redirects: List<Redirect> = emptyList())

/** The wiki's access rules; [owner] is the owner's name, whose access can't change. */
data class AccessResponse(val rules: List<AccessRule> = emptyList(), val owner: String = "")

data class Group(val id: String = "", val name: String = "")

data class GroupsResponse(val groups: List<Group> = emptyList())

/** A server holding a copy of the wiki; [synced] is 0 until it first syncs. */
data class Replica(val id: String = "", val subscribed: Long = 0, val synced: Long = 0)

data class ReplicasResponse(val replicas: List<Replica> = emptyList())

/** One saved revision of a page, as the recent changes list it. */
data class Change(
    val slug: String = "",
    val title: String = "",
    val version: Int = 0,
    val name: String = "",
    val comment: String = "",
    val created: Long = 0,
)

data class ChangesResponse(val changes: List<Change> = emptyList())

data class SearchResult(val slug: String = "", val title: String = "", val excerpt: String = "", val updated: Long = 0)

data class SearchResponse(val results: List<SearchResult> = emptyList())
