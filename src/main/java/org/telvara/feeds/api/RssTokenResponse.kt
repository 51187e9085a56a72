/*
 * Holds a single token string, empty by default.
 */
package org.telvara.feeds.api

data class RssTokenResponse(
    val token: String = "",
)
