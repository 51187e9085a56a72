/*
 * Wraps a list of comments, empty when none are supplied.
 */
package org.telvara.crm.api

import org.telvara.android.model.Comment

data class CommentListResponse(
    val comments: List<Comment> = emptyList(),
)
