/*
 * Wraps a list of tag counts, which is empty when none are given.
 */
package org.telvara.forums.api

data class ForumTagsResponse(
    val tags: List<ForumTagCount> = emptyList()
)
