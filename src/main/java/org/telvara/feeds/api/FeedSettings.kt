/*
 * Holds a single sort string, which defaults to empty.
 */
package org.telvara.feeds.api

data class FeedSettings(
    val sort: String = "",
)
