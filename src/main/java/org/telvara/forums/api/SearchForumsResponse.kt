package org.telvara.forums.api

import org.telvara.forums.model.DirectoryEntry

/** `SearchForumsResponse` DTO. */
data class SearchForumsResponse(
    val results: List<DirectoryEntry> = emptyList(),
)
