/*
 * One-off events for the reviews screen, each carrying a string-resource message or an error to
 * show as a snackbar.
 */
package org.telvara.staff.ui.reviews

import org.telvara.android.api.MochiError

sealed interface ReviewsEvent {
    data class Toast(
        @androidx.annotation.StringRes val messageRes: Int,
    ) : ReviewsEvent
    data class Error(
        val error: MochiError,
    ) : ReviewsEvent
}
