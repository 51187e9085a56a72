/*
 * Carries one required Feed, with no default value.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Feed

data class FeedCreateResponse(val feed: Feed)
