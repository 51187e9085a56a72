package org.telvara.feeds.ui.feed

import org.telvara.android.api.MochiError

/**
 * Result of an interest-feedback request.
 */
sealed interface InterestFeedback {
    /** The request succeeded for the given [direction]. */
    data class Success(val direction: String) : InterestFeedback
    /** The request failed; [error] describes the failure, if known. */
    data class Failure(val error: MochiError?) : InterestFeedback
}
