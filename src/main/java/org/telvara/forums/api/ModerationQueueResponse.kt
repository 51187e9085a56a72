package org.telvara.forums.api

import org.telvara.forums.model.Forum
import org.telvara.forums.model.ForumComment
import org.telvara.forums.model.ModerationQueueCounts
import org.telvara.forums.model.ModerationReport
import org.telvara.forums.model.Post

/** `ModerationQueueResponse` DTO. */
data class ModerationQueueResponse(
    val forum: Forum = Forum(),
    val posts: List<Post> = emptyList(),
    val comments: List<ForumComment> = emptyList(),
    val reports: List<ModerationReport> = emptyList(),
    val counts: ModerationQueueCounts = ModerationQueueCounts(),
)
