/*
 * Wraps a single Comment and falls back to a default Comment when it is omitted.
 */
package org.telvara.projects.api

import org.telvara.android.model.Comment

data class CommentResponse(val comment: Comment = Comment(""))
