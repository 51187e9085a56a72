/*
 * Holds a list of Post objects plus hasMore, nextCursor, permissions and owner, defaulting to
 * empty, false, zero, a new Permissions and false.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post

data class PostListResponse(
    val posts: List<Post> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: Long = 0,
    val permissions: Permissions = Permissions(),
    val owner: Boolean = false,
)
