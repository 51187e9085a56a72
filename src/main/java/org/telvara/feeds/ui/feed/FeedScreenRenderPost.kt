/*
 * Builds one post card for the item at index in the posts list. It works out which feed the post
 * belongs to and connects each card action to the view model, a navigation callback or shared
 * dialog state.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post
import org.telvara.feeds.model.Tag

@Composable
private fun FeedScreenRenderPost(
    index: Int,
    viewModel: FeedViewModel,
    onNavigateToPost: (String, String, String?, Boolean) -> Unit,
    onNavigateToEditPost: (String, String) -> Unit,
    posts: State<List<Post>>,
    permissions: State<Permissions>,
    pendingDelete: MutableState<Post?>,
    addTagTarget: MutableState<String?>,
) {
    // index must be within posts.value, or this lookup throws.
    val post = posts.value[index]
    // Fingerprint first, then the post's feed, then the feed being shown
    val sourceFeed = post.feedFingerprint.ifEmpty { post.feed }.ifEmpty { viewModel.feedId }
    // Null when the post has no RSS link or the link is empty, so navigation never receives an
    // empty string.
    val sourceUrl = post.data?.rss?.link?.takeIf { it.isNotEmpty() }
    // Opening the post and opening its comments differ only in the final Boolean: false here, true
    // in onOpenComments.
    val onOpen = remember(onNavigateToPost, sourceFeed, post, sourceUrl) {
        { onNavigateToPost(sourceFeed, post.id, sourceUrl, false) }
    }
    val onOpenComments = remember(onNavigateToPost, sourceFeed, post, sourceUrl) {
        { onNavigateToPost(sourceFeed, post.id, sourceUrl, true) }
    }
    val onReact = remember(viewModel, sourceFeed, post) {
        { reaction: String -> viewModel.reactToPost(sourceFeed, post.id, reaction) }
    }
    val onEdit = remember(onNavigateToEditPost, sourceFeed, post) {
        { onNavigateToEditPost(sourceFeed, post.id) }
    }
    // Delete and add-tag only record their target in shared state, and code that watches
    // pendingDelete or addTagTarget acts on it. Keyed only on post, so each lambda keeps the
    // holder captured when it was built.
    val onDelete = remember(post) { { pendingDelete.value = post } }
    val onRequestAddTag = remember(post) { { addTagTarget.value = post.id } }
    // Not keyed on post: the lambda is rebuilt only when viewModel or sourceFeed changes.
    val onAdjustInterest = remember(viewModel, sourceFeed) {
        { tag: Tag, direction: String -> viewModel.adjustInterest(sourceFeed, tag, direction) }
    }
    // canManage comes from the feed's permissions rather than from the post, so every card gets
    // the same value.
    PostCard(
        post = post,
        sourceServerUrl = viewModel.serverUrl,
        sourceFeedId = sourceFeed,
        canManage = permissions.value.manage,
        onOpen = onOpen,
        onOpenComments = onOpenComments,
        onReact = onReact,
        onEdit = onEdit,
        onDelete = onDelete,
        onRequestAddTag = onRequestAddTag,
        onAdjustInterest = onAdjustInterest,
    )
}
