/*
 * Draws the body of a forum screen as box content, reading the shared ForumUiState again on each
 * recomposition. A column stacks an optional banner and an optional tag filter row above one main
 * area. The main area shows one of five states: a loading spinner, a not-found view, error text, a
 * no-posts message, or the post list. The view model and uiState are handed to the child items,
 * and post clicks and drawer opening go to the caller's callbacks.
 */
package org.telvara.forums.ui.forum

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.NotFoundState
import org.telvara.forums.R

/**
 * Implements a composable lambda with a BoxScope receiver, so an instance can be passed directly
 * as box content; the scope itself goes unused.
 */
class ForumContentPullToRefreshContent(
    private val uiState: State<ForumUiState>,
    private val viewModel: ForumViewModel,
    private val onOpenDrawer: () -> Unit,
    private val onPostClick: (String, String) -> Unit,
    private val forumIdForCallbacks: String,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(pullToRefreshBox: BoxScope) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A banner made only of whitespace counts as absent.
            if (uiState.value.forum.bannerHtml.isNotBlank()) {
                ForumBanner(uiState.value.forum.bannerHtml, uiState.value.forum.id)
            }

            if (uiState.value.tags.isNotEmpty()) {
                LazyRow(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The clear item leads the row and appears only while a tag filter is
                    // selected.
                    if (uiState.value.currentTag != null) {
                        item(key = "clear") {
                            ForumTagClearItem(viewModel)
                        }
                    }
                    val tags = uiState.value.tags
                    // Tags are keyed by label, so labels must be unique within the list, or the
                    // lazy row fails on duplicate keys.
                    items(tags, key = { it.label }) { tag ->
                        ForumTagItem(tag, viewModel, uiState)
                    }
                }
            }

            when {
                // The branches are checked in order. The spinner replaces content only when no
                // posts are loaded; with isLoading true and 5 posts, the else branch keeps the
                // list visible.
                uiState.value.isLoading && uiState.value.posts.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // Not-found is tested before the generic error so it gets its own view with a
                // drawer action.
                uiState.value.error is MochiError.NotFoundError && uiState.value.posts.isEmpty() -> NotFoundState(stringResource(R.string.forums_forum_not_found), onOpenDrawer)
                uiState.value.error != null && uiState.value.posts.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The !! relies on this branch's condition having found error non-null.
                    Text(uiState.value.error!!.userMessage(), color = MaterialTheme.colorScheme.error)
                }
                // Reached only when posts are empty and there is no loading or error.
                uiState.value.posts.isEmpty() -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                    item { ForumNoPostsMessage() }
                }
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val posts = uiState.value.posts
                    items(posts, key = { it.id }) { postItem ->
                        ForumPostItem(postItem, onPostClick, forumIdForCallbacks, viewModel)
                    }
                    
                    // A load-more item is appended after the last post only while hasMore is true.
                    if (uiState.value.hasMore) {
                        item { ForumLoadMoreItem(viewModel, uiState) }
                    }
                }
            }
        }
    }
}
