package org.telvara.forums.api

import org.telvara.forums.model.ModerationLogEntry

/** `ModerationLogResponse` DTO. */
data class ModerationLogResponse(
    val entries: List<ModerationLogEntry> = emptyList(),
)
