/*
 * Bundles forums, posts and settings; the lists default to empty, and the settings default to a
 * blank sort.
 */
package org.telvara.forums.api

import org.telvara.forums.model.Forum
import org.telvara.forums.model.Post

data class ForumListResponse(
    val forums: List<Forum> = emptyList(),
    val posts: List<Post> = emptyList(),
    val settings: ForumSettings = ForumSettings()
)
