package org.telvara.forums.api

/** IDs of the new comment and its parents. */
data class CreateCommentResponse(
    val comment: String = "",
    val forum: String = "",
    val post: String = ""
)
