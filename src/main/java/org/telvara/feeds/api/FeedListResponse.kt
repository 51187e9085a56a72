/*
 * Holds a list of Feed values, defaulting to an empty list.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Feed

data class FeedListResponse(
    val feeds: List<Feed> = emptyList()
)
