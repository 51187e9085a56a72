/*
 * Pairs a tag label with its count, defaulting to empty and zero.
 */
package org.telvara.forums.api

data class ForumTagCount(
    val label: String = "",
    val count: Int = 0
)
