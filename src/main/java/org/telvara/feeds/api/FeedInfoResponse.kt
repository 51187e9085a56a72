/*
 * Pairs a required Feed with a Permissions value that defaults to Permissions().
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Feed
import org.telvara.feeds.model.Permissions

data class FeedInfoResponse(
    val feed: Feed,
    val permissions: Permissions = Permissions()
)
