/*
 * Picks one of four screens for the feed list from three observed states: a centred spinner, an
 * error message with a retry button, an empty state that embeds the feed search content, or a lazy
 * list of feeds. The branches are tested in order, so cached feeds take priority: loading or an
 * error replace the screen only while the feed list is empty. The list branch puts a built-in
 * summary row before the real feeds and sends its id, like any feed's id, through
 * onNavigateToFeed.
 */
package org.telvara.feeds.ui.feedlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.feeds.R
import org.telvara.feeds.model.Feed
import org.telvara.feeds.ui.find.FindFeedsContent
import org.telvara.feeds.ui.find.FindFeedsViewModel

@Composable
internal fun BoxScope.FeedListPullToRefreshContent(
    onNavigateToFeed: (String) -> Unit,
    isLoadingState: State<Boolean>,
    feedsState: State<List<Feed>>,
    errorState: State<MochiError?>,
    viewModel: FeedListViewModel,
) {
    // Order matters here: with loading true and three cached feeds, the first two conditions fail
    // and the list stays visible during a refresh.
    when {
        isLoadingState.value && feedsState.value.isEmpty() -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }

        // An error while feeds exist falls through to the list, so the message shows only when
        // there is nothing else to display.
        errorState.value != null && feedsState.value.isEmpty() -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Falls back to the generic error string if userMessage() yields null.
                    Text(
                        text = errorState.value?.userMessage() ?: stringResource(
                            org.telvara.android.R.string.error_unexpected
                        ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Retry only calls loadFeeds; this screen changes once the view model updates
                    // the observed states.
                    TextButton(onClick = { viewModel.loadFeeds() }) {
                        Text(stringResource(org.telvara.android.R.string.common_retry))
                    }
                }
            }
        }

        // Reached only when not loading and no error is set, so an empty list here means the user
        // has no feeds.
        feedsState.value.isEmpty() -> {
            // The search view model is requested only while this branch is composed.
            val findViewModel: FindFeedsViewModel = hiltViewModel()
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.feeds_no_feeds_yet_headline),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                )
                FindFeedsContent(findViewModel, onNavigateToFeed)
            }
        }

        else -> {
            val feeds = feedsState.value
            // Prepend a synthetic "All feeds" row carrying the total unread count
            // and the latest update time of all feeds.
            val totalUnread = feeds.sumOf { it.unread }
            val syntheticLabel = stringResource(R.string.feeds_all_feeds)
            // This branch needs a non-empty list, so the 0L fallback is never reached here; with
            // updated values 100 and 250, the summary row gets 250.
            val latestUpdated = feeds.maxOfOrNull { it.updated } ?: 0L
            val synthetic = Feed(
                id = "__all__",
                name = syntheticLabel,
                updated = latestUpdated,
                unread = totalUnread,
            )
            // The summary row goes first so it renders at the top of the list.
            val list = listOf(synthetic) + feeds

            LazyColumn(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Keys use the fingerprint, or the id when the fingerprint is empty; LazyColumn
                // requires unique keys, so two items with the same key fail at runtime. The
                // summary row is recognised by its "__all__" id.
                items(
                    list,
                    key = { it.fingerprint.ifEmpty { it.id } },
                ) { feed ->
                    FeedItem(
                        feed = feed,
                        isAllFeedsSynthetic = (feed.id == "__all__"),
                        onClick = { onNavigateToFeed(feed.id) },
                    )
                }
            }
        }
    }
}
