/*
 * Draws a threaded comment tree with Compose, one node per call, and calls itself for each child
 * with depth raised by one. Each node keeps its own collapse, edit and delete-confirm state, keyed
 * by comment id. Reply state is owned by the caller: which comment is being replied to and the
 * draft text are passed down unchanged to every level, and the inline form appears on the node
 * whose id equals replyingToId. Actions leave through callbacks: starting a reply sends any text
 * selected in the rendered body as a quote, while edits and deletes reach the nullable handlers
 * only when the permission flags allow them. countDescendants supplies the reply count on a
 * collapsed header, and ActionChip draws the small action buttons.
 */
package org.telvara.wikis.ui.comments

import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.HtmlContent
import org.telvara.wikis.R
import org.telvara.wikis.model.WikiComment
import org.telvara.wikis.ui.components.LocalWikiContext

/**
 * Renders one comment node (avatar + small name + compact timestamp
 * on the same row, single-tap on the avatar to collapse) plus an action row and
 * the inline reply form. Recurses into children, indenting 16dp per level.
 */
@Composable
fun WikiCommentThread(
    comment: WikiComment,
    slug: String,
    currentUser: String?,
    canModerate: Boolean,
    replyingToId: String?,
    replyDraft: String,
    onStartReply: (parentId: String, quote: String?) -> Unit,
    onCancelReply: () -> Unit,
    onReplyDraftChange: (String) -> Unit,
    onSubmitReply: (parentId: String, files: List<File>) -> Unit,
    onSaveEdit: ((commentId: String, content: String) -> Unit)?,
    onDelete: ((commentId: String) -> Unit)?,
    depth: Int = 0,
) {
    val format = LocalFormat.current
    val ctx = LocalWikiContext.current
    // rememberSaveable keyed on comment.id keeps collapse and edit state across configuration
    // changes and starts it fresh when this slot shows a comment with a different id.
    var collapsed by rememberSaveable(comment.id) { mutableStateOf(false) }
    var editing by rememberSaveable(comment.id) { mutableStateOf(false) }
    var editDraft by rememberSaveable(comment.id) { mutableStateOf("") }
    // Plain remember is not saved across recreation, so an open delete confirmation is lost when
    // the activity is recreated.
    var confirmDelete by remember { mutableStateOf(false) }
    // Holds the rendered TextView so we can read the live selection on Reply.
    var bodyTextView by remember(comment.id) { mutableStateOf<TextView?>(null) }

    // A null currentUser is never the owner. Such a user can still delete through canModerate, but
    // can never edit.
    val isOwn = currentUser != null && comment.author == currentUser
    val canEdit = isOwn && onSaveEdit != null
    // Example: currentUser "x", author "y", canModerate true and onDelete non-null give canDelete
    // true and canEdit false.
    val canDelete = (isOwn || canModerate) && onDelete != null
    val hasChildren = comment.children.isNotEmpty()
    val isReplyingHere = replyingToId == comment.id
    val createdAt = formatTimestamp(format, comment.created)
    // ifBlank also treats a whitespace-only name as missing and falls back to the author.
    val displayName = comment.name.ifBlank { comment.author }
    // This is null when there is no wiki context or no baseURL. The base is joined without adding
    // a separator, so it must end with a slash to form a valid path.
    val avatarUrl = ctx?.baseURL?.let { "${it}comment/${comment.id}/asset/avatar" }
    // Keyed on the whole comment value, so the count is recomputed only when the comment changes
    // by equality.
    val descendants = remember(comment) { countDescendants(comment) }
    val mutedColor = MaterialTheme.colorScheme.onSurfaceVariant

    // Children are placed inside their parent's padded Column, so offsets add up. A depth-2 node
    // sits 0 + 16 + 32 = 48dp from the root's start edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = (depth * 16).dp, top = 6.dp),
    ) {
        // When collapsed, the body, the actions, the reply form and every child are left out of
        // composition. Only this one-line header remains, and tapping anywhere on it expands the
        // node.
        if (collapsed) {
            // Compact collapsed header — small mute layout, tap to expand.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { collapsed = false }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                EntityAvatar(name = displayName, imageUrl = avatarUrl, entityId = comment.author, size = 20.dp)
                Spacer(Modifier.width(6.dp))
                Text(displayName, style = MaterialTheme.typography.labelMedium, color = mutedColor, fontWeight = FontWeight.Medium)
                Spacer(Modifier.width(6.dp))
                Text("·", style = MaterialTheme.typography.labelMedium, color = mutedColor)
                Spacer(Modifier.width(6.dp))
                Text(createdAt, style = MaterialTheme.typography.labelSmall, color = mutedColor)
                Spacer(Modifier.width(8.dp))
                // descendants counts every level below this node. With zero replies, a plain
                // expand label is shown instead of a count.
                if (descendants > 0) {
                    // The count is passed both as the plural quantity and as the format argument,
                    // so the string can print the number.
                    Text(
                        text = pluralStringResource(R.plurals.wikis_comment_collapsed_replies, descendants, descendants),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    Text(
                        stringResource(R.string.wikis_comment_expand),
                        style = MaterialTheme.typography.labelSmall,
                        color = mutedColor,
                    )
                }
            }
        } else {
            // Open header — avatar + name + dot + timestamp + edited marker.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the avatar is clickable to collapse; tapping the name or the body does
                // nothing.
                Column {
                    // Tap on avatar collapses the thread.
                    EntityAvatar(
                        name = displayName,
                        imageUrl = avatarUrl,
                        entityId = comment.author,
                        size = 28.dp,
                        modifier = Modifier.clickable { collapsed = true },
                    )
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(displayName, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.width(6.dp))
                        Text("·", style = MaterialTheme.typography.labelSmall, color = mutedColor)
                        Spacer(Modifier.width(6.dp))
                        Text(createdAt, style = MaterialTheme.typography.labelSmall, color = mutedColor)
                        // Any positive edited value shows the marker; the value itself is not
                        // displayed.
                        if (comment.edited > 0) {
                            Spacer(Modifier.width(6.dp))
                            Text(
                                stringResource(R.string.wikis_comment_edited),
                                style = MaterialTheme.typography.labelSmall,
                                color = mutedColor,
                            )
                        }
                    }

                    Spacer(Modifier.height(2.dp))

                    // Precedence is: the edit form first, then bodyMarkdown, then the plain body,
                    // and otherwise no body at all.
                    if (editing) {
                        OutlinedTextField(
                            value = editDraft,
                            onValueChange = { editDraft = it },
                            modifier = Modifier.fillMaxWidth(),
                            maxLines = 8,
                            minLines = 3,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(onClick = { editing = false }) { Text(stringResource(R.string.wikis_comment_action_cancel)) }
                            // Save runs only for non-blank drafts and sends the trimmed text. It
                            // closes the editor at once, without waiting for the caller's result.
                            TextButton(
                                onClick = {
                                    if (editDraft.isNotBlank()) {
                                        onSaveEdit?.invoke(comment.id, editDraft.trim())
                                        editing = false
                                    }
                                },
                                enabled = editDraft.isNotBlank(),
                            ) { Text(stringResource(R.string.wikis_comment_action_save)) }
                        }
                    } else if (comment.bodyMarkdown.isNotBlank()) {
                        // bodyMarkdown is passed as HTML. onViewCreated stores the underlying
                        // TextView so that the Reply action can read its live selection.
                        HtmlContent(
                            html = comment.bodyMarkdown,
                            modifier = Modifier.fillMaxWidth(),
                            onViewCreated = { tv -> bodyTextView = tv },
                        )
                    } else if (comment.body.isNotBlank()) {
                        // On this plain Text path no TextView is captured, so Reply quotes only if
                        // a view was stored earlier.
                        Text(
                            comment.body,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    if (comment.attachments.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        CommentAttachments(comment.attachments)
                    }

                    // Action row
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ActionChip(
                            icon = Icons.AutoMirrored.Filled.Reply,
                            label = stringResource(R.string.wikis_comment_action_reply),
                            onClick = {
                                // Read selection from the live TextView snapshot. If none, pass null.
                                val tv = bodyTextView
                                val quote = if (tv != null) {
                                    // A TextView reports -1 when there is no selection, so both
                                    // ends are clamped to 0 and the end > start check below yields
                                    // null.
                                    val start = tv.selectionStart.coerceAtLeast(0)
                                    val end = tv.selectionEnd.coerceAtLeast(0)
                                    // Example: a selection from 4 to 10 quotes the 6 characters at
                                    // those positions. A bare cursor, where start equals end,
                                    // gives no quote.
                                    if (end > start) tv.text.subSequence(start, end).toString() else null
                                } else null
                                onStartReply(comment.id, quote)
                            },
                        )
                        if (canEdit) {
                            Spacer(Modifier.width(4.dp))
                            // Every edit starts from comment.body (not bodyMarkdown), so a draft
                            // left by an earlier cancel is discarded.
                            ActionChip(
                                icon = Icons.Default.Edit,
                                label = stringResource(R.string.wikis_comment_action_edit),
                                onClick = {
                                    editing = true
                                    editDraft = comment.body
                                },
                            )
                        }
                        if (canDelete) {
                            Spacer(Modifier.width(4.dp))
                            // This only raises the confirmation flag. onDelete is called solely
                            // from the dialog's confirm action below.
                            ActionChip(
                                icon = Icons.Default.Delete,
                                label = stringResource(R.string.wikis_comment_action_delete),
                                onClick = { confirmDelete = true },
                            )
                        }
                    }

                    // Inline reply form
                    if (isReplyingHere) {
                        Spacer(Modifier.height(6.dp))
                        HorizontalDivider()
                        Spacer(Modifier.height(6.dp))
                        // The form's first submit argument is ignored. The text already reaches
                        // the caller through onReplyDraftChange, so only the parent id and the
                        // files go up.
                        CommentForm(
                            value = replyDraft,
                            onValueChange = onReplyDraftChange,
                            placeholder = stringResource(R.string.wikis_comment_form_placeholder_reply),
                            autoFocus = true,
                            onSubmit = { _, files -> onSubmitReply(comment.id, files) },
                            onCancel = onCancelReply,
                        )
                    }
                }
            }

            // Children
            if (hasChildren) {
                // Children receive the same replyingToId, draft and callbacks, so the reply form
                // can open at any depth. They are composed only while this node is expanded.
                comment.children.forEach { child ->
                    WikiCommentThread(
                        comment = child,
                        slug = slug,
                        currentUser = currentUser,
                        canModerate = canModerate,
                        replyingToId = replyingToId,
                        replyDraft = replyDraft,
                        onStartReply = onStartReply,
                        onCancelReply = onCancelReply,
                        onReplyDraftChange = onReplyDraftChange,
                        onSubmitReply = onSubmitReply,
                        onSaveEdit = onSaveEdit,
                        onDelete = onDelete,
                        depth = depth + 1,
                    )
                }
            }
        }

        // Placed after both branches inside the Column, so the dialog does not depend on the
        // collapsed state.
        if (confirmDelete) {
            // On confirm, the flag is cleared before onDelete runs, so the dialog closes even if
            // the comment is then removed from the tree.
            ConfirmDialog(
                title = stringResource(R.string.wikis_comment_delete_confirm_title),
                message = stringResource(R.string.wikis_comment_delete_confirm_message),
                confirmLabel = stringResource(R.string.wikis_comment_action_delete),
                destructive = true,
                onConfirm = {
                    confirmDelete = false
                    onDelete?.invoke(comment.id)
                },
                onDismiss = { confirmDelete = false },
            )
        }
    }
}

/**
 * A compact TextButton with no vertical padding. The icon has no content description because the
 * label next to it carries the meaning.
 */
@Composable
private fun ActionChip(icon: ImageVector, label: String, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Counts every descendant at all depths, not just direct replies. Example: two children, one of
 * which has three leaf replies, give 2 + (3 + 0) = 5.
 */
private fun countDescendants(c: WikiComment): Int {
    // A leaf returns 0 at once. Recursion goes as deep as the thread itself.
    if (c.children.isEmpty()) return 0
    return c.children.size + c.children.sumOf { countDescendants(it) }
}
