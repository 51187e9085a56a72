package org.telvara.forums.api

/** `RssTokenResponse` DTO. */
data class RssTokenResponse(
    val token: String = "",
    val url: String = "",
)
