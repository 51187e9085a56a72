/*
 * Wraps a list of Tag entries, which defaults to an empty list.
 */
package org.telvara.wikis.model

data class TagsResponse(val tags: List<Tag> = emptyList())
