/*
 * Shows one forum post and its comments in a single scrolling list. The list holds the post item
 * first, then comments in threaded order and indented by depth, then a box for writing a comment
 * or reply. Dialogs for editing, deleting and reporting the post, and for editing or deleting a
 * comment, are driven by screen-local state; each confirm clears that state and then calls the
 * matching PostViewModel method. When the view model marks the post deleted, the screen calls
 * onBack. The remaining functions build the post header, its overflow menu and its tag chips from
 * flags and callbacks passed in.
 */
package org.telvara.forums.ui.post

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.forums.model.ForumComment
import org.telvara.forums.R
import org.telvara.forums.model.Post
import org.telvara.forums.ui.forum.PostVoteDownIcon
import org.telvara.forums.ui.forum.PostVoteIcon

/** One post with its comments and a comment box; a deleted post goes back. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostScreen(onBack: () -> Unit, viewModel: PostViewModel = hiltViewModel()) {
    // Each dialog is open while its flag is true or its comment holder is non-null. Clearing the
    // value closes the dialog.
    val uiState = viewModel.uiState.collectAsState()
    val showEditPost = remember { mutableStateOf(false) }
    val showDeletePostConfirm = remember { mutableStateOf(false) }
    val showReportPost = remember { mutableStateOf(false) }
    // The draft is a plain string, so its field uses the value/onValueChange form.
    val draft = remember { mutableStateOf("") }
    // The comment being replied to. Null means the next comment is top-level.
    val replyTo = remember { mutableStateOf<ForumComment?>(null) }
    val editComment = remember { mutableStateOf<ForumComment?>(null) }
    val deleteComment = remember { mutableStateOf<ForumComment?>(null) }
    // LaunchedEffect keyed on Unit runs onBack once when deleted becomes true, not again on later
    // recompositions.
    if (uiState.value.deleted) LaunchedEffect(Unit) { onBack() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiState.value.post.title) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The dialog flags and the draft are passed as MutableState, so the post item can
            // change them directly.
            item { PostItem(viewModel, uiState, showEditPost, showDeletePostConfirm, showReportPost, draft) }
            // threaded supplies each comment with its depth. Keying rows by comment id keeps each
            // row's identity when a reload inserts or reorders comments.
            items(threaded(uiState.value.comments), key = { it.first.id }) { (c, depth) ->
                CommentItem(c, depth, uiState.value, VoteCommentFunction(viewModel), { replyTo.value = c }, { editComment.value = c }, { deleteComment.value = c })
            }
            item {
                Column(Modifier.padding(16.dp)) {
                    // Shown only while a reply target is set. Clearing the target turns the draft
                    // back into a top-level comment.
                    replyTo.value?.let { parent ->
                        Row {
                            Text(stringResource(R.string.forums_comment_replying_to, parent.name), Modifier.weight(1f))
                            TextButton(onClick = { replyTo.value = null }) { Text(stringResource(R.string.forums_comment_clear_reply)) }
                        }
                    }
                    Row {
                        OutlinedTextField(draft.value, { draft.value = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.forums_write_comment)) })
                        // The parent id is empty for a top-level comment. The draft and reply
                        // target are cleared as soon as the request is sent, before its result is
                        // known.
                        TextButton(onClick = {
                            viewModel.comment(draft.value, replyTo.value?.id.orEmpty())
                            draft.value = ""
                            replyTo.value = null
                        }, enabled = draft.value.isNotBlank()) { Text(stringResource(R.string.forums_comment_send)) }
                    }
                }
            }
        }
    }
    if (showEditPost.value) {
        // These states are remembered inside the if block, so they are discarded when the dialog
        // closes and reseeded from the current post on the next open.
        val title = rememberTextFieldState(uiState.value.post.title)
        // The markdown source is edited when present. A post whose bodyMarkdown is blank starts
        // from its body instead.
        val body = rememberTextFieldState(uiState.value.post.bodyMarkdown.ifBlank { uiState.value.post.body })
        // Save is enabled only for a non-blank title. The title is trimmed before sending and the
        // body is not.
        AlertDialog(
            onDismissRequest = { showEditPost.value = false },
            title = { Text(stringResource(R.string.forums_post_edit_title)) },
            text = {
                Column {
                    OutlinedTextField(state = title, label = { Text(stringResource(R.string.forums_post_edit_title_field)) })
                    OutlinedTextField(state = body, label = { Text(stringResource(R.string.forums_post_edit_body_field)) })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showEditPost.value = false
                    viewModel.editPost(title.text.toString().trim(), body.text.toString())
                }, enabled = title.text.isNotBlank()) { Text(stringResource(R.string.forums_post_save)) }
            },
        )
    }
    // The dialog shows while a comment is held in editComment, and its field starts from that
    // comment's body. PostViewModel.editComment trims the body before sending.
    editComment.value?.let { c ->
        val body = rememberTextFieldState(c.body)
        AlertDialog(
            onDismissRequest = { editComment.value = null },
            title = { Text(stringResource(R.string.forums_comment_edit_title)) },
            text = { OutlinedTextField(state = body, label = { Text(stringResource(R.string.forums_comment_edit_body_field)) }) },
            confirmButton = {
                TextButton(onClick = {
                    editComment.value = null
                    viewModel.editComment(c.id, body.text.toString())
                }, enabled = body.text.isNotBlank()) { Text(stringResource(R.string.forums_comment_save)) }
            },
        )
    }
    // Confirming clears the holder before deleteComment is called, so the dialog closes at once
    // whatever the outcome.
    deleteComment.value?.let { c ->
        ConfirmDialog(
            title = stringResource(R.string.forums_comment_delete_title),
            message = stringResource(R.string.forums_comment_delete_message),
            confirmLabel = stringResource(R.string.forums_post_delete),
            onConfirm = {
                deleteComment.value = null
                viewModel.deleteComment(c.id)
            },
            onDismiss = { deleteComment.value = null },
            destructive = true,
        )
    }
    // On success, PostViewModel sets deleted instead of reloading, which triggers the onBack
    // effect above.
    if (showDeletePostConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeletePostConfirm.value = false },
            title = { Text(stringResource(R.string.forums_post_delete_title)) },
            text = { Text(stringResource(R.string.forums_post_delete_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeletePostConfirm.value = false
                    viewModel.deletePost()
                }) { Text(stringResource(R.string.forums_post_delete)) }
            },
            dismissButton = { TextButton(onClick = { showDeletePostConfirm.value = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
        )
    }
    // Spam is the only reason offered. reportPost is called with "spam" and its default empty
    // details.
    if (showReportPost.value) {
        AlertDialog(
            onDismissRequest = { showReportPost.value = false },
            title = { Text(stringResource(R.string.forums_post_report)) },
            confirmButton = {
                TextButton(onClick = {
                    showReportPost.value = false
                    viewModel.reportPost("spam")
                }) { Text(stringResource(R.string.forums_report_reason_spam)) }
            },
            dismissButton = { TextButton(onClick = { showReportPost.value = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
        )
    }
}

/**
 * Keeps the overflow-menu and add-tag flags itself. It passes every flag and callback, along with
 * the current LocalFormat, to PostHeaderContent, then draws that object's Content inside a Column.
 * The add-tag dialog is drawn here and hands the trimmed label to onAddTag.
 */
@Composable
fun PostHeader(
    post: Post,
    canVote: Boolean,
    canEdit: Boolean,
    canModerate: Boolean,
    isAuthor: Boolean,
    serverUrl: String,
    forumId: String,
    onVote: (String) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onPin: () -> Unit,
    onUnpin: () -> Unit,
    onLock: () -> Unit,
    onUnlock: () -> Unit,
    onApprove: () -> Unit,
    onRemove: () -> Unit,
    onRestore: () -> Unit,
    onReport: () -> Unit,
    onQuote: () -> Unit,
    onAddTag: (String) -> Unit,
    onRemoveTag: (String) -> Unit,
    onAdjustTagInterest: (String, String) -> Unit,
) {
    val showMenu = remember { mutableStateOf(false) }
    val showAddTag = remember { mutableStateOf(false) }
    val content = PostHeaderContent(
        post, canEdit, serverUrl, forumId, canVote, showMenu, onEdit, canModerate, onUnpin, onPin, onUnlock, onLock,
        onApprove, onRestore, onRemove, onQuote, isAuthor, onReport, onDelete, LocalFormat.current, onRemoveTag,
        onAdjustTagInterest, showAddTag, onVote,
    )
    Column { with(content) { Content() } }
    if (showAddTag.value) {
        // A dialog's text field takes a TextFieldState: the value/onValueChange form never settles in a dialog window under test.
        val label = rememberTextFieldState()
        // Add is enabled only for a non-blank label, so onAddTag never receives an empty string
        // after trimming.
        AlertDialog(
            onDismissRequest = { showAddTag.value = false },
            title = { Text(stringResource(R.string.forums_post_tag_add)) },
            text = { OutlinedTextField(state = label, label = { Text(stringResource(R.string.forums_post_tag_label)) }) },
            confirmButton = {
                TextButton(onClick = {
                    showAddTag.value = false
                    onAddTag(label.text.toString().trim())
                }, enabled = label.text.isNotBlank()) { Text(stringResource(R.string.forums_post_tag_add)) }
            },
        )
    }
}

/** Comments in reading order, each reply under its parent, with its depth. */
internal fun threaded(comments: List<ForumComment>): List<Pair<ForumComment, Int>> {
    // A comment counts as a root when its parent is not the id of a listed comment. That covers an
    // empty parent and a parent absent from the list. groupBy keeps input order within each group.
    // Example: A (parent ""), B (parent A), C (parent ""), D (parent X, absent) gives A at 0, B at
    // 1, C at 0, D at 0.
    val ids = comments.map { it.id }.toSet()
    val children = comments.groupBy { if (it.parent in ids) it.parent else "" }
    // Emits each comment and then its whole subtree depth-first, with each child one level deeper
    // than its parent. The recursion goes one level per reply depth.
    fun walk(parent: String, depth: Int): List<Pair<ForumComment, Int>> =
        children[parent].orEmpty().flatMap { listOf(it to depth) + walk(it.id, depth + 1) }
    return walk("", 0)
}

@Composable
private fun CommentItem(
    c: ForumComment,
    depth: Int,
    s: PostUiState,
    onVote: (String, String) -> Unit,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Indentation grows by 16dp per level, so depth 0 starts at 16dp and depth 2 at 48dp.
    Column(Modifier.padding(start = 16.dp + 16.dp * depth, end = 16.dp, top = 4.dp, bottom = 4.dp)) {
        Text(c.name, style = MaterialTheme.typography.labelMedium)
        Text(c.body)
        FlowRow(itemVerticalAlignment = Alignment.CenterVertically) {
            // Voting is a toggle. Tapping up when the user's vote is already "up" sends "" to
            // clear it, otherwise it sends "up"; the down button works the same way.
            IconButton(onClick = { onVote(c.id, if (c.userVote == "up") "" else "up") }) {
                Icon(Icons.Default.ThumbUp, stringResource(R.string.forums_post_vote_up))
            }
            // Shows the net score formatted with the current LocalFormat. For example, 5 up and 2
            // down displays 3.
            Text(LocalFormat.current.formatNumber(c.up - c.down))
            IconButton(onClick = { onVote(c.id, if (c.userVote == "down") "" else "down") }) {
                Icon(Icons.Default.ThumbDown, stringResource(R.string.forums_post_vote_down))
            }
            TextButton(onClick = onReply) { Text(stringResource(R.string.forums_comment_reply)) }
            // Edit and delete appear for moderators and for the comment's author. The blank check
            // keeps an empty identity from matching a comment whose member is also empty.
            if (s.canModerate || (s.identity.isNotBlank() && c.member == s.identity)) {
                TextButton(onClick = onEdit) { Text(stringResource(R.string.forums_comment_edit)) }
                TextButton(onClick = onDelete) { Text(stringResource(R.string.forums_comment_delete)) }
            }
        }
    }
}

/** Prefixes each line of [source] with "> " and appends it to [draft] after a blank line. */
fun quoteText(source: String, draft: String): String {
    // lines() splits on line breaks, so every line is quoted, blank ones included. Example: source
    // "a\nb" with draft "Hi \n" gives "Hi\n\n> a\n> b\n\n". With a blank draft the result is just
    // the quote.
    val quote = source.lines().joinToString("\n") { "> $it" } + "\n\n"
    return if (draft.isBlank()) quote else draft.trimEnd() + "\n\n" + quote
}

@Composable
fun MoreIcon() {
    Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.forums_list_more))
}

@Composable
fun VoteUpIcon(post: Post) = PostVoteIcon(post)

@Composable
fun VoteDownIcon(post: Post) = PostVoteDownIcon(post)

/**
 * Builds the overflow entries in a fixed order. Quote always appears and edit appears for editors.
 * For moderators it adds pin or unpin and lock or unlock by the post's current state, approve
 * while pending, and restore when removed or remove otherwise. Report appears for anyone but the
 * author, and delete for editors.
 */
@Composable
fun ColumnScope.PostHeaderMenuItems(
    canEdit: Boolean,
    onEdit: () -> Unit,
    canModerate: Boolean,
    post: Post,
    onUnpin: () -> Unit,
    onPin: () -> Unit,
    onUnlock: () -> Unit,
    onLock: () -> Unit,
    onApprove: () -> Unit,
    onRestore: () -> Unit,
    onRemove: () -> Unit,
    onQuote: () -> Unit,
    isAuthor: Boolean,
    onReport: () -> Unit,
    onDelete: () -> Unit,
    showMenu: MutableState<Boolean>,
) {
    // Every entry closes the menu before running its action, so the menu is dismissed whatever the
    // action does.
    @Composable
    fun item(text: Int, action: () -> Unit) = DropdownMenuItem(text = { Text(stringResource(text)) }, onClick = {
        showMenu.value = false
        action()
    })
    item(R.string.forums_post_quote, onQuote)
    if (canEdit) item(R.string.forums_post_edit, onEdit)
    if (canModerate) {
        if (post.pinned) item(R.string.forums_post_unpin, onUnpin) else item(R.string.forums_post_pin, onPin)
        if (post.locked) item(R.string.forums_post_unlock, onUnlock) else item(R.string.forums_post_lock, onLock)
        if (post.status == "pending") item(R.string.forums_post_approve, onApprove)
        if (post.status == "removed") item(R.string.forums_post_restore, onRestore) else item(R.string.forums_post_remove, onRemove)
    }
    if (!isAuthor) item(R.string.forums_post_report, onReport)
    if (canEdit) item(R.string.forums_post_delete, onDelete)
}

@Composable
fun FlowRowScope.PostHeaderTags(
    post: Post,
    canEdit: Boolean,
    onRemoveTag: (String) -> Unit,
    onTagInterest: (String, String) -> Unit,
    showAddTag: MutableState<Boolean>,
) {
    // Each tag chip opens its own menu of the interest directions "up", "down" and "remove", sent
    // with the tag's qid. Removing the tag from the post uses tag.id instead.
    post.tags.forEach { tag ->
        val showInterest = remember { mutableStateOf(false) }
        Box {
            AssistChip(onClick = { showInterest.value = true }, label = { Text(tag.label) })
            DropdownMenu(expanded = showInterest.value, onDismissRequest = { showInterest.value = false }) {
                listOf("up" to R.string.forums_tag_interest_up, "down" to R.string.forums_tag_interest_down, "remove" to R.string.forums_tag_interest_remove)
                    .forEach { (direction, text) ->
                        DropdownMenuItem(text = { Text(stringResource(text)) }, onClick = {
                            showInterest.value = false
                            onTagInterest(tag.qid, direction)
                        })
                    }
            }
        }
        // Removing and adding tags are offered only when canEdit is true. The add button only sets
        // showAddTag; PostHeader draws the dialog.
        if (canEdit) TextButton(onClick = { onRemoveTag(tag.id) }) { Text(stringResource(R.string.forums_post_tag_remove)) }
    }
    if (canEdit) TextButton(onClick = { showAddTag.value = true }) { Text(stringResource(R.string.forums_post_tag_add)) }
}
