/*
 * Carries Comment items in a list whose default value is empty.
 */
package org.telvara.projects.api

import org.telvara.android.model.Comment

data class CommentListResponse(val comments: List<Comment> = emptyList())
