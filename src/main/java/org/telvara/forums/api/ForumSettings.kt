/*
 * Holds a sort value as a string, which is empty when not supplied.
 */
package org.telvara.forums.api

data class ForumSettings(
    val sort: String = ""
)
