/*
 * Shows one post's header as a lazy-list item, deriving vote, edit and moderation permissions from
 * the current UI state and routing each header action. Vote, moderation and tag actions call the
 * view model directly, while edit, delete and report only set the caller's dialog flags to true,
 * and quote writes into the caller's shared draft.
 */
package org.telvara.forums.ui.post

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.PostItem(
    viewModel: PostViewModel,
    uiState: State<PostUiState>,
    showEditPost: MutableState<Boolean>,
    showDeletePostConfirm: MutableState<Boolean>,
    showReportPost: MutableState<Boolean>,
    draft: MutableState<String>,
) {
    // Reading uiState.value here makes the item recompose whenever the state changes.
    val s = uiState.value
    val post = s.post
    val canVote = s.canVote
    // A blank identity never counts as the author, even if the post's member is blank too.
    val isOwnPost = s.identity.isNotBlank() && s.post.member == s.identity
    val canEdit = (isOwnPost) || s.canModerate
    val canModerate = s.canModerate
    // The quote handler re-reads uiState.value when tapped rather than using post, so it quotes
    // the latest body.
    PostHeader(
        post = post,
        canVote = canVote,
        canEdit = canEdit,
        canModerate = canModerate,
        isAuthor = isOwnPost,
        serverUrl = viewModel.serverUrl,
        forumId = viewModel.forumId,
        onVote = { direction -> viewModel.votePost(direction) },
        onEdit = { showEditPost.value = true },
        onDelete = { showDeletePostConfirm.value = true },
        onPin = { viewModel.pinPost() },
        onUnpin = { viewModel.unpinPost() },
        onLock = { viewModel.lockPost() },
        onUnlock = { viewModel.unlockPost() },
        onApprove = { viewModel.approvePost() },
        onRemove = { viewModel.removePost() },
        onRestore = { viewModel.restorePost() },
        onReport = { showReportPost.value = true },
        onQuote = {
            // Quote the markdown body when present, otherwise the plain body
            val current = uiState.value.post
            val source = if (current.bodyMarkdown.isBlank()) current.body else current.bodyMarkdown
            draft.value = quoteText(source, draft.value)
        },
        onAddTag = { label -> viewModel.addPostTag(label) },
        onRemoveTag = { tagId -> viewModel.removePostTag(tagId) },
        onAdjustTagInterest = { qid, direction -> viewModel.adjustTagInterest(qid, direction) },
    )
}
