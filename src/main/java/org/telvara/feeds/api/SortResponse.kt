/*
 * Holds a single sort string, empty by default.
 */
package org.telvara.feeds.api

data class SortResponse(
    val sort: String = "",
)
