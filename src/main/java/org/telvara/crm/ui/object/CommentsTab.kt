/*
 * Shows a comment thread with a composer above it for writing new comments, replies and
 * attachments. The composer keeps its own remembered state: the draft text, the reply target and
 * the pending files. Files from the system picker are copied into the cache directory and wait as
 * chips until sending. Sending passes the text, reply id and a snapshot of the files to
 * onCreateComment, then clears all composer state. CommentItem draws one comment and then draws
 * its children recursively, and sends reply, edit and delete actions back up through callbacks; a
 * reply from any depth sets the composer's reply target.
 */
package org.telvara.crm.ui.`object`

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.FileOutputStream
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.model.Comment
import org.telvara.android.model.resolveAttachmentUrl
import org.telvara.android.ui.components.AttachmentGallery
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.MentionSuggestion
import org.telvara.android.ui.components.MentionTextField
import org.telvara.android.R as CommonR
import org.telvara.crm.R

/**
 * Comments list with a composer for new comments, replies and file attachments.
 */
@Composable
fun CommentsTab(
    comments: List<Comment>,
    serverUrl: String,
    crmId: String,
    onCreateComment: (text: String, parentId: String?, files: List<File>) -> Unit,
    onUpdateComment: (commentId: String, text: String) -> Unit,
    onDeleteComment: (commentId: String) -> Unit,
    onMentionSearch: (suspend (String) -> List<MentionSuggestion>)? = null,
    avatarSubtitle: ((Comment) -> String?)? = null,
) {
    val context = LocalContext.current
    // The composer state lasts across recompositions through remember, but it is lost when
    // CommentsTab leaves the composition.
    var commentText by remember { mutableStateOf("") }
    var replyToId by remember { mutableStateOf<String?>(null) }
    var replyToAuthor by remember { mutableStateOf<String?>(null) }
    val pendingFiles = remember { mutableStateListOf<File>() }

    // The name is resolved here because stringResource is composable and cannot be called inside
    // the picker's result callback.
    val defaultAttachmentName = stringResource(R.string.crm_attachment_default_name)
    // GetMultipleContents gives a list of content URIs; if the user cancels, the list is empty and
    // the loop does nothing.
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents(),
    ) { uris ->
        uris.forEach { uri ->
            val input = context.contentResolver.openInputStream(uri) ?: return@forEach
            // Keep only the file name so the copy stays inside the cache directory.
            val name = File(uri.lastPathSegment ?: defaultAttachmentName).name
            // Each copy gets its own subdirectory named from System.nanoTime(), so two picked
            // files that are both called "report.pdf" do not overwrite each other; mkdirs also
            // creates the "picked" parent the first time.
            val file = File(File(context.cacheDir, "picked/${System.nanoTime()}").apply { mkdirs() }, name)
            FileOutputStream(file).use { out -> input.copyTo(out) }
            // The input stream is closed by hand after the copy, because only the output stream is
            // managed by use.
            input.close()
            // Adding to the snapshot state list recomposes the chip row, and it also enables the
            // send button.
            pendingFiles.add(file)
        }
    }

    // Only stores the target; the id becomes parentId on the next send, and the author fills the
    // "replying to" banner.
    fun startReply(id: String, author: String) {
        replyToId = id
        replyToAuthor = author
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Composer
        Column(modifier = Modifier.padding(16.dp)) {
            // The banner shows only while replyToAuthor is non-null; startReply sets it, and
            // sending or cancelling clears it.
            replyToAuthor?.let { author ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.crm_comment_replying_to, author),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(8.dp))
                    // Cancel clears both fields together, so the next comment is sent with a null
                    // parentId instead of as a reply.
                    IconButton(
                        onClick = { replyToId = null; replyToAuthor = null },
                        modifier = Modifier.size(16.dp),
                    ) {
                        Icon(Icons.Outlined.Cancel, stringResource(CommonR.string.common_cancel), modifier = Modifier.size(12.dp))
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            if (pendingFiles.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Tapping a chip removes that file from the pending list, so it is not passed
                    // to onCreateComment.
                    pendingFiles.forEach { file ->
                        AssistChip(
                            onClick = { pendingFiles.remove(file) },
                            label = { Text(file.name, style = MaterialTheme.typography.labelSmall) },
                            trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // With no search function, the fallback lambda returns an empty list, so no
                // mention suggestions appear.
                MentionTextField(
                    value = commentText,
                    onValueChange = { commentText = it },
                    onSearch = onMentionSearch ?: { emptyList() },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.crm_comment_placeholder)) },
                    maxLines = 4,
                )
                Spacer(Modifier.width(4.dp))
                IconButton(onClick = { fileLauncher.launch("*/*") }) {
                    Icon(Icons.Outlined.AttachFile, stringResource(R.string.crm_attach))
                }
                // Whitespace alone does not count as content: text "  " with no files leaves the
                // send button disabled, while any pending file enables it even when the text is
                // empty.
                val hasContent = commentText.isNotBlank() || pendingFiles.isNotEmpty()
                IconButton(
                    onClick = {
                        if (commentText.isNotBlank() || pendingFiles.isNotEmpty()) {
                            // toList() copies the pending files first; pendingFiles.clear() below
                            // would otherwise empty the same list object the callback received.
                            onCreateComment(commentText, replyToId, pendingFiles.toList())
                            commentText = ""
                            replyToId = null
                            replyToAuthor = null
                            pendingFiles.clear()
                        }
                    },
                    enabled = hasContent,
                ) {
                    Icon(Icons.Default.Send, stringResource(R.string.crm_send))
                }
            }
        }

        HorizontalDivider()

        // An empty list shows a centered placeholder message instead of an empty LazyColumn.
        if (comments.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.crm_comment_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying by comment id keeps each item's remembered menu and edit state tied to
                // the same comment when comments are added or removed; only top-level comments are
                // lazy items, and replies are drawn inside their parent.
                items(comments, key = { it.id }) { comment ->
                    CommentItem(
                        comment = comment,
                        depth = 0,
                        serverUrl = serverUrl,
                        crmId = crmId,
                        avatarSubtitle = avatarSubtitle,
                        onReply = { id, author -> startReply(id, author) },
                        onUpdate = onUpdateComment,
                        onDelete = onDeleteComment,
                    )
                }
            }
        }
    }
}

/**
 * Draws one comment with its header, its text or an inline editor, and its attachments, then draws
 * its replies below it, each one level deeper.
 */
@Composable
internal fun CommentItem(
    comment: Comment,
    depth: Int,
    serverUrl: String,
    crmId: String,
    avatarSubtitle: ((Comment) -> String?)?,
    onReply: (tid: String, author: String) -> Unit,
    onUpdate: (commentId: String, text: String) -> Unit,
    onDelete: (commentId: String) -> Unit,
) {
    // The subtitle is computed again for each comment on every recomposition and passed to
    // EntityAvatar.
    val subtitle = avatarSubtitle?.invoke(comment)
    var menuOpen by remember { mutableStateOf(false) }
    var isEditing by remember { mutableStateOf(false) }
    // The initial text is taken only once, since remember has no key; the Edit action reloads
    // comment.text so the editor does not open with stale text.
    var editText by remember { mutableStateOf(comment.text ?: "") }

    // Indentation grows 16dp per level on top of a 16dp base: depth 0 starts at 16dp, and depth 2
    // starts at 2*16+16 = 48dp.
    Column(modifier = Modifier.fillMaxWidth().padding(start = (depth * 16).dp + 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            EntityAvatar(comment.name ?: "", subtitle, comment.author, 20.dp)
            Spacer(Modifier.width(6.dp))
            Text(comment.name ?: "", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(
                formatTimestamp(LocalFormat.current, comment.created),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Box {
                IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(28.dp)) {
                    Icon(Icons.Outlined.MoreVert, stringResource(R.string.crm_comment_actions_menu), modifier = Modifier.size(16.dp))
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Reply passes this comment's id and display name, with "" when name is null,
                    // up to the composer through onReply.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.crm_comment_reply)) },
                        onClick = {
                            menuOpen = false
                            onReply(comment.id, comment.name ?: "")
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(CommonR.string.common_edit)) },
                        onClick = {
                            menuOpen = false
                            editText = comment.text ?: ""
                            isEditing = true
                        },
                    )
                    // Delete calls onDelete right away; this composable asks for no confirmation.
                    DropdownMenuItem(
                        text = { Text(stringResource(CommonR.string.common_delete)) },
                        onClick = {
                            menuOpen = false
                            onDelete(comment.id)
                        },
                    )
                }
            }
        }

        if (isEditing) {
            OutlinedTextField(value = editText, onValueChange = { editText = it }, modifier = Modifier.fillMaxWidth(), maxLines = 6)
            Row {
                // Save sends the edited text and closes the editor; the text shown afterwards
                // still comes from comment.text, so it changes only when the caller supplies an
                // updated Comment.
                IconButton(onClick = { onUpdate(comment.id, editText); isEditing = false }) { Icon(Icons.Default.Check, stringResource(CommonR.string.common_save)) }
                IconButton(onClick = { isEditing = false }) { Icon(Icons.Default.Close, stringResource(CommonR.string.common_cancel)) }
            }
        } else {
            Text(comment.text ?: "", style = MaterialTheme.typography.bodyMedium)
        }

        if (comment.attachments.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // When an attachment has no url, a path is built from crmId and the attachment id; for
            // crmId "abc" and id "7" this gives "/crm/abc/-/attachments/7", and the thumbnail gets
            // "/thumbnail" appended; either path is passed with serverUrl to resolveAttachmentUrl.
            AttachmentGallery(
                attachments = comment.attachments,
                urlFor = { att ->
                    resolveAttachmentUrl(
                        serverUrl,
                        att.url ?: "/crm/$crmId/-/attachments/${att.id}",
                    )
                },
                thumbnailFor = { att ->
                    resolveAttachmentUrl(
                        serverUrl,
                        att.thumbnailUrl ?: "/crm/$crmId/-/attachments/${att.id}/thumbnail",
                    )
                },
            )
        }

        // Children are composed by plain recursion, not lazily, so a comment's whole reply subtree
        // is composed along with it; each level passes depth + 1 and the same callbacks.
        comment.children.forEach { child ->
            CommentItem(child, depth + 1, serverUrl, crmId, avatarSubtitle, onReply, onUpdate, onDelete)
        }
    }
}
