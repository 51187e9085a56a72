/*
 * Pairs a list of Post objects with a Permissions value; both have defaults, so no-argument
 * construction works.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post

data class PostDetailResponse(
    val posts: List<Post> = emptyList(),
    val permissions: Permissions = Permissions(),
)
