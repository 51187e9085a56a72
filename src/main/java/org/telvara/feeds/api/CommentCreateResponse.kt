/*
 * Carries one required Comment; unlike the list holders, it has no default value.
 */
package org.telvara.feeds.api

import org.telvara.android.model.Comment

data class CommentCreateResponse(val comment: Comment)
