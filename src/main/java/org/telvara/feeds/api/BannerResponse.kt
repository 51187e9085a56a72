/*
 * Holds a single banner string, which defaults to empty.
 */
package org.telvara.feeds.api

data class BannerResponse(
    val banner: String = "",
)
