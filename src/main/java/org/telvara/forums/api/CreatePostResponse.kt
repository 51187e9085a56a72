package org.telvara.forums.api

/** IDs of the new post and its parent forum. */
data class CreatePostResponse(
    val forum: String = "",
    val post: String = ""
)
