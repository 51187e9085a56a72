/*
 * Holds a created forum's ID and fingerprint, each defaulting to empty.
 */
package org.telvara.forums.api

data class CreateForumResponse(
    val id: String = "",
    val fingerprint: String = ""
)
