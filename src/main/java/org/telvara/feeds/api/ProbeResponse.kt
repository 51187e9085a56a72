/*
 * Holds an optional Feed, null by default, with a type string that defaults to empty.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Feed

data class ProbeResponse(
    val feed: Feed? = null,
    val type: String = "",
)
