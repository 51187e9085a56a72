/*
 * Shows each ReviewsEvent collected from a flow as a snackbar. Each call suspends until that
 * snackbar is dismissed, so events appear one at a time.
 */
package org.telvara.staff.ui.reviews

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage
import org.telvara.staff.R

internal class ReviewEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<ReviewsEvent> {
    override suspend fun emit(value: ReviewsEvent) {
        when (value) {
            is ReviewsEvent.Toast ->
                snackbarHostState.showSnackbar(context.getString(value.messageRes))
            is ReviewsEvent.Error -> {
                val fallback = context.getString(R.string.staff_reviews_toast_update_failed)
                // If userMessage returns a blank string, the generic update-failed text is shown
                // instead, so an error never produces an empty snackbar.
                val msg = userMessage(value.error).takeIf { it.isNotBlank() } ?: fallback
                snackbarHostState.showSnackbar(msg)
            }
        }
    }
}
