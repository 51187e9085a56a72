/*
 * Renders a comment thread with a compose bar for writing new comments, replies and attachments.
 * Picked files are copied into the app cache and held in a pending list until sent. Sending passes
 * the text, reply target and a snapshot of those files to onCreateComment, then resets the draft.
 * CommentsTab lists the top-level comments, and CommentItem renders each one and then its
 * children, indenting each level further. Choosing Reply at any level sets the shared reply target
 * in CommentsTab, while edits and deletes go straight to the caller's callbacks.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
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
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.model.Comment
import org.telvara.android.model.resolveAttachmentUrl
import org.telvara.android.ui.components.AttachmentGallery
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.MentionSuggestion
import org.telvara.android.ui.components.MentionTextField
import org.telvara.projects.R
import java.io.File

/** Comment thread with reply and attachments. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CommentsTab(
    comments: List<Comment>,
    serverUrl: String,
    projectId: String,
    onCreateComment: (text: String, parentId: String?, files: List<File>) -> Unit,
    onUpdateComment: (id: String, text: String) -> Unit,
    onDeleteComment: (id: String) -> Unit,
    searchMentions: (suspend (String) -> List<MentionSuggestion>)? = null,
    avatarUrl: ((Comment) -> String?)? = null,
) {
    // The context is captured here because the picker callback below runs outside composition and
    // needs it for contentResolver and cacheDir.
    val context = LocalContext.current
    // The draft lives in plain remember, so it survives recomposition but is lost if the
    // composable leaves composition or the activity is recreated.
    var text by remember { mutableStateOf("") }
    var replyToId by remember { mutableStateOf<String?>(null) }
    // Only replyToId is sent with a comment; replyToName feeds the banner alone. Every path that
    // changes one also changes the other.
    var replyToName by remember { mutableStateOf<String?>(null) }
    // A snapshot state list, so adding or removing a file recomposes the chip row and the Send
    // button's enabled state.
    val pendingFiles = remember { mutableStateListOf<File>() }
    // Resolved during composition because stringResource cannot be called from the picker
    // callback. It is the fallback file name when a Uri has no last path segment.
    val attachLabel = stringResource(R.string.projects_attachment_default_name)

    // GetMultipleContents yields an empty list when the user cancels, so the loop then does
    // nothing.
    val pickFiles = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        uris.forEach { uri ->
            val stream = context.contentResolver.openInputStream(uri) ?: return@forEach
            // Keep only the final name component so the copy stays inside the cache directory
            val name = File(uri.lastPathSegment ?: attachLabel).name
            // Each file gets its own nanoTime-named subdirectory so same-named picks never
            // overwrite each other. For example, two picks of photo.jpg land in
            // picked/<t1>/photo.jpg and picked/<t2>/photo.jpg.
            val dest = File(File(context.cacheDir, "picked/${System.nanoTime()}").apply { mkdirs() }, name)
            // use closes only the output stream. The input stream is closed on the next line, and
            // the file is listed only after the copy finishes.
            dest.outputStream().use { out -> stream.copyTo(out) }
            stream.close()
            pendingFiles.add(dest)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Compose bar
        Column(modifier = Modifier.padding(16.dp)) {
            // The reply banner appears only while a reply target is set, whether chosen from a
            // top-level comment or a nested one.
            if (replyToName != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.projects_comment_replying_to, replyToName!!),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.width(8.dp))
                    // Clears both halves of the reply target together, so the next comment is
                    // posted top-level.
                    IconButton(onClick = { replyToId = null; replyToName = null }, modifier = Modifier.size(16.dp)) {
                        Icon(Icons.Default.Close, stringResource(R.string.projects_comment_clear_reply))
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            if (pendingFiles.isNotEmpty()) {
                FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    pendingFiles.forEach { file ->
                        AssistChip(
                            onClick = { pendingFiles.remove(file) },
                            label = { Text(file.name) },
                            trailingIcon = { Icon(Icons.Default.Close, stringResource(R.string.projects_comment_remove_attachment)) },
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                MentionTextField(
                    value = text,
                    onValueChange = { text = it },
                    onSearch = searchMentions ?: { emptyList() },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.projects_comment_placeholder)) },
                    maxLines = 4,
                )
                Spacer(Modifier.width(4.dp))
                IconButton(onClick = { pickFiles.launch("*/*") }) {
                    Icon(Icons.Default.AttachFile, stringResource(R.string.projects_comment_attach))
                }
                IconButton(
                    onClick = {
                        if (text.isNotBlank() || pendingFiles.isNotEmpty()) {
                            // toList copies the files because pendingFiles is cleared a few lines
                            // later. Passing the live list would hand the caller a list that
                            // becomes empty.
                            onCreateComment(text, replyToId, pendingFiles.toList())
                            text = ""
                            replyToId = null
                            replyToName = null
                            pendingFiles.clear()
                        }
                    },
                    enabled = text.isNotBlank() || pendingFiles.isNotEmpty(),
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.projects_comment_send))
                }
            }
        }

        HorizontalDivider()

        // An empty list shows a centred placeholder instead of the LazyColumn.
        if (comments.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.projects_comment_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying by id keeps each item's remembered state, such as an open menu or edit
                // draft, attached to the same comment when the list changes.
                items(comments, key = { it.id }) { comment ->
                    CommentItem(
                        comment = comment,
                        depth = 0,
                        serverUrl = serverUrl,
                        projectId = projectId,
                        avatarUrl = avatarUrl,
                        onReply = { id, name -> replyToId = id; replyToName = name },
                        onUpdate = onUpdateComment,
                        onDelete = onDeleteComment,
                    )
                }
            }
        }
    }
}

/**
 * Renders one comment, then its children by calling itself with depth + 1. The whole subtree
 * therefore sits inside a single LazyColumn item of its top-level comment.
 */
@Composable
private fun CommentItem(
    comment: Comment,
    depth: Int,
    serverUrl: String,
    projectId: String,
    avatarUrl: ((Comment) -> String?)?,
    onReply: (String, String) -> Unit,
    onUpdate: (String, String) -> Unit,
    onDelete: (String) -> Unit,
) {
    val avatar = avatarUrl?.invoke(comment)
    var menuOpen by remember { mutableStateOf(false) }
    // Edit mode and its draft are local to this item. Saving or cancelling only changes this
    // item's state, and the caller owns the real text.
    var editing by remember { mutableStateOf(false) }
    // The draft is seeded once when the item first composes. The Edit menu action reseeds it, so a
    // draft left by a cancelled edit is discarded.
    var editText by remember { mutableStateOf(comment.text.orEmpty()) }

    // The start padding is depth × 16 + 16 dp, so depth 0 gives 16 dp and depth 2 gives 48 dp.
    Column(modifier = Modifier.fillMaxWidth().padding(start = (depth * 16 + 16).dp, top = 8.dp, end = 16.dp, bottom = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            EntityAvatar(
                name = comment.name ?: "",
                imageUrl = avatar,
                size = 20.dp,
                entityId = comment.author,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                comment.name ?: "",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.weight(1f),
            )
            Text(
                formatTimestamp(LocalFormat.current, comment.created),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Box {
                IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(28.dp)) {
                    Icon(Icons.Default.MoreVert, stringResource(R.string.projects_more))
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // A missing author name is passed as an empty string, so the reply banner
                    // still shows, with no name.
                    DropdownMenuItem({ Text(stringResource(R.string.projects_comment_reply)) }, onClick = { menuOpen = false; onReply(comment.id, comment.name ?: "") })
                    // Resets the draft to the comment's current text before showing the editor,
                    // which picks up any updated text.
                    DropdownMenuItem({ Text(stringResource(org.telvara.android.R.string.common_edit)) }, onClick = { menuOpen = false; editing = true; editText = comment.text.orEmpty() })
                    // Deletion is delegated with no confirmation step.
                    DropdownMenuItem({ Text(stringResource(org.telvara.android.R.string.common_delete)) }, onClick = { menuOpen = false; onDelete(comment.id) })
                }
            }
        }

        if (editing) {
            OutlinedTextField(
                value = editText,
                onValueChange = { editText = it },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 6,
            )
            Row(verticalAlignment = Alignment.Top) {
                // Leaves edit mode immediately. The shown text stays comment.text until the caller
                // supplies an updated comment list.
                IconButton(onClick = { onUpdate(comment.id, editText); editing = false }) {
                    Icon(Icons.Default.Check, stringResource(R.string.projects_comment_save))
                }
                IconButton(onClick = { editing = false }) {
                    Icon(Icons.Default.Close, stringResource(org.telvara.android.R.string.common_cancel))
                }
            }
        } else {
            Text(comment.text ?: "", style = MaterialTheme.typography.bodyMedium)
        }

        // The gallery and its spacer appear only when the comment has attachments.
        if (comment.attachments.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            AttachmentGallery(
                attachments = comment.attachments,
                urlFor = { a -> resolveAttachmentUrl(serverUrl, a.url ?: "/projects/$projectId/-/attachments/${a.id}") },
                thumbnailFor = { a -> resolveAttachmentUrl(serverUrl, a.thumbnailUrl ?: "/projects/$projectId/-/attachments/${a.id}/thumbnail") },
            )
        }

        // Replies, indented one step further per level
        comment.children.forEach { child ->
            CommentItem(
                comment = child,
                depth = depth + 1,
                serverUrl = serverUrl,
                projectId = projectId,
                avatarUrl = avatarUrl,
                onReply = onReply,
                onUpdate = onUpdate,
                onDelete = onDelete,
            )
        }
    }
}
