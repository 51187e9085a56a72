/*
 * Shows the moderation list of reviews, filtered by status and paged, and asks before removing
 * one. ReviewsScreen reads the view model's state flow for the list and collects its one-shot
 * event flow into a snackbar. Filter buttons, moderation buttons and the load-more item all call
 * back into the view model, which reloads after each change. ReviewRow draws one review and offers
 * only the actions its status allows, sending removal through the screen's confirm dialog instead
 * of acting at once.
 */
package org.telvara.staff.ui.reviews

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.staff.R
import org.telvara.staff.model.Review
import org.telvara.staff.ui.components.FilterRow
import org.telvara.staff.ui.components.StaffScaffold

@Composable
fun ReviewsScreen(onMenu: () -> Unit, model: ReviewsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The review waiting for its removal to be confirmed; null means no dialog is shown.
    var removing by remember { mutableStateOf<Review?>(null) }
    // Keyed on Unit, so event collection starts once and lasts as long as the screen is composed;
    // each event from the view model is handed out once.
    LaunchedEffect(Unit) { model.events.collect(ReviewEventCollector(snackbar, context)) }
    StaffScaffold(stringResource(R.string.staff_reviews_title), onMenu) {
        Row { ReviewStatusFilter.entries.forEach { f -> TextButton(onClick = { model.setFilter(f) }) { ReviewStatusFilterLabel(f) } } }
        when {
            // Shown only while nothing is listed yet; a reload keeps the old reviews in state, so
            // the list stays visible while a new filter's first page loads.
            state.isLoading && state.reviews.isEmpty() -> LoadingState()
            // Checked before emptiness so a failed first load shows retry, not the empty message;
            // retry runs a full reload from page one.
            state.error != null -> ErrorState(message = userMessage(state.error!!), onRetry = model::load)
            state.reviews.isEmpty() -> EmptyState(icon = Icons.Default.Inbox, title = stringResource(R.string.staff_reviews_empty))
            else -> LazyColumn {
                // Asking to remove only records the review, which opens the dialog below.
                ReviewListItem(state.reviews, model.serverUrl, model::action) { removing = it }
                if (state.hasMore) ReviewsLoadMoreItem(state, model::loadMore)
            }
        }
        SnackbarHost(snackbar)
    }
    removing?.let { review ->
        ConfirmDialog(
            title = stringResource(R.string.staff_reviews_remove_title),
            message = stringResource(R.string.staff_reviews_remove_desc_short),
            confirmLabel = stringResource(R.string.staff_reviews_remove_confirm),
            onConfirm = {
                model.remove(review)
                removing = null
            },
            onDismiss = { removing = null },
            destructive = true,
        )
    }
}

/** One review: who wrote it about whom, its stars and text, its status, and what may be done to it. */
@Composable
fun ReviewRow(review: Review, serverUrl: String, onAction: (Review, ModerationAction) -> Unit, onAskRemove: (Review) -> Unit) {
    ListItem(
        headlineContent = { Text("${review.reviewerName} → ${review.subjectName} · ${"★".repeat(review.rating)}") },
        supportingContent = {
            Column {
                Text(review.text)
                Text(review.status)
                Row {
                    // A published review can be hidden; any other status, removed included, gets
                    // restore instead.
                    if (review.status == "published") {
                        TextButton(onClick = { onAction(review, ModerationAction.HIDE) }) { Text(stringResource(R.string.staff_reviews_action_hide)) }
                    } else {
                        TextButton(onClick = { onAction(review, ModerationAction.RESTORE) }) { Text(stringResource(R.string.staff_reviews_action_restore)) }
                    }
                    // Removal is offered until the review is already removed.
                    if (review.status != "removed") {
                        TextButton(onClick = { onAskRemove(review) }) { Text(stringResource(R.string.staff_reviews_action_remove)) }
                    }
                }
            }
        },
    )
}
