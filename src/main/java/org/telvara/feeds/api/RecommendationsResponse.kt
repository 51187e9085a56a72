/*
 * Carries a list of Feed objects, empty unless one is supplied.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Feed

data class RecommendationsResponse(
    val feeds: List<Feed> = emptyList(),
)
