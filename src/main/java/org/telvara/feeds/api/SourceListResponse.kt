/*
 * Wraps a list of Source objects, empty by default.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Source

data class SourceListResponse(
    val sources: List<Source> = emptyList(),
)
