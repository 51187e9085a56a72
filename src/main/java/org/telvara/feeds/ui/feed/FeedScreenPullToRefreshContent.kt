/*
 * Decides what the feed screen body shows, based on loading, not-found, error and post state, and
 * renders posts in a vertical pager with a flip-book overlay. The spinner, not-found and error
 * views appear only while no posts are held, so a reload or failure with posts already loaded
 * keeps them on screen. Delete and add-tag actions are not performed here: they write to the
 * caller-owned pendingDelete and addTagTarget states. The pager and the overlay share pagerState
 * and one render lambda.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.FlipBook
import org.telvara.android.ui.components.NotFoundState
import org.telvara.feeds.R
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post

/**
 * The receiver is BoxScope, so this must be called inside a Box.
 */
@Composable
internal fun BoxScope.FeedScreenPullToRefreshContent(
    drawerScope: CoroutineScope,
    drawerState: DrawerState,
    isLoading: State<Boolean>,
    posts: State<List<Post>>,
    isNotFound: State<Boolean>,
    error: State<MochiError?>,
    viewModel: FeedViewModel,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    permissions: State<Permissions>,
    pendingDelete: MutableState<Post?>,
    addTagTarget: MutableState<String?>,
    pagerState: PagerState,
    onBack: () -> Unit,
) {
    // Branch order sets precedence: loading, then not-found, then error. For example, with no
    // posts, loading true and an error set, the spinner is shown.
    if (isLoading.value && posts.value.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (isNotFound.value && posts.value.isEmpty()) {
        NotFoundState(stringResource(R.string.feeds_feed_not_found), onBack)
    } else if (error.value != null && posts.value.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    error.value!!.userMessage(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(16.dp))
                // Retry calls viewModel.loadFeed again. Unlike the other texts here, the label is
                // a literal string, not a string resource.
                TextButton(onClick = { viewModel.loadFeed() }) {
                    Text("Retry")
                }
            }
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Empty posts with loading true were already taken by the first branch, so this
            // message shows only when no load is running and there is neither a not-found flag nor
            // an error. The else branch below therefore always has at least one post.
            if (posts.value.isEmpty() && !isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.feeds_no_posts_yet),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Shared by the pager and the flip-book overlay
                val renderPost: @Composable (Int) -> Unit = { page ->
                    FeedPost(
                        post = posts.value[page],
                        permissions = permissions.value,
                        viewModel = viewModel,
                        onNavigateToPost = onNavigateToPost,
                        onNavigateToEditPost = onNavigateToEditPost,
                        onDelete = { pendingDelete.value = it },
                        onAddTag = { addTagTarget.value = it },
                    )
                }
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Keying pages by post id keeps each page's state tied to its post when the
                    // list changes. A 0.08f threshold means a drag past 8% of the page height is
                    // enough to snap to the neighbouring page, over a 220 ms eased animation.
                    VerticalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize(),
                        flingBehavior = PagerDefaults.flingBehavior(
                            state = pagerState,
                            snapAnimationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
                            snapPositionalThreshold = 0.08f,
                        ),
                        key = { page -> posts.value[page].id },
                    ) { renderPost(it) }
                    // Drawn after the pager in the same Box, so it sits on top. It gets the same
                    // pagerState and post count, so it tracks the pager's current page.
                    FlipBook(pagerState = pagerState, pageCount = posts.value.size, render = renderPost)
                }
            }
        }
    }
}
