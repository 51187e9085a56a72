package org.telvara.forums.api

import org.telvara.forums.model.Forum
import org.telvara.forums.model.ModerationReport

/** `ModerationReportsResponse` DTO. */
data class ModerationReportsResponse(
    val forum: Forum = Forum(),
    val reports: List<ModerationReport> = emptyList(),
)
