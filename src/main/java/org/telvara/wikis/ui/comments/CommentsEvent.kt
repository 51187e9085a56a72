/*
 * Sealed events carry either a text message for a toast or a MochiError.
 */
package org.telvara.wikis.ui.comments

import org.telvara.android.api.MochiError

sealed interface CommentsEvent {
    data class Toast(val message: String) : CommentsEvent
    data class Error(val error: MochiError) : CommentsEvent
}
