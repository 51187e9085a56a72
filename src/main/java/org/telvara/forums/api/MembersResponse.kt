package org.telvara.forums.api

import org.telvara.forums.model.Forum
import org.telvara.forums.model.ForumMember

/** `MembersResponse` DTO. */
data class MembersResponse(
    val forum: Forum = Forum(),
    val members: List<ForumMember> = emptyList(),
)
