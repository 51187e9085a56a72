/*
 * Carries a single comment, falling back to a default-built one when none is given.
 */
package org.telvara.crm.api

import org.telvara.android.model.Comment

data class CommentResponse(
    val comment: Comment = Comment(""),
)
