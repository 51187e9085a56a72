/*
 * Renders the header block of a forum post inside a Compose column: the title with an overflow
 * menu, the author and relative time, tags, body, attachments and vote controls. The class holds
 * the post, permission flags, two MutableState toggles and many callbacks. Content reads them and
 * hands the menu and tag work to PostHeaderMenuItems and PostHeaderTags. The showMenu and
 * showAddTag state is owned by the caller and shared, so a change to it recomposes every reader.
 * Each section after the author row is drawn only when its data or permission is present.
 */
package org.telvara.forums.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatRelativeTime
import org.telvara.android.model.resolveAttachmentUrl
import org.telvara.android.ui.components.AttachmentGallery
import org.telvara.android.ui.components.HtmlContent
import org.telvara.forums.R
import org.telvara.forums.model.Post

/**
 * Content changes no state itself except showMenu; every post action is passed through as a
 * callback for the caller or the menu items to run.
 */
internal class PostHeaderContent(
    private val post: Post,
    private val canEdit: Boolean,
    private val serverUrl: String,
    private val forumId: String,
    private val canVote: Boolean,
    private val showMenu: MutableState<Boolean>,
    private val onEdit: () -> Unit,
    private val canModerate: Boolean,
    private val onUnpin: () -> Unit,
    private val onPin: () -> Unit,
    private val onUnlock: () -> Unit,
    private val onLock: () -> Unit,
    private val onApprove: () -> Unit,
    private val onRestore: () -> Unit,
    private val onRemove: () -> Unit,
    private val onQuote: () -> Unit,
    private val isAuthor: Boolean,
    private val onReport: () -> Unit,
    private val onDelete: () -> Unit,
    private val format: Format,
    private val onRemoveTag: (String) -> Unit,
    private val onTagInterest: (String, String) -> Unit,
    private val showAddTag: MutableState<Boolean>,
    private val onVote: (String) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.Companion.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Companion.Start,
        ) {
            Row {
                Text(
                    text = post.title,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.Companion.weight(1f),
                )
                Box {
                    // The DropdownMenu below reads the same showMenu state, so setting it here
                    // opens the menu on the next recomposition.
                    IconButton(onClick = { showMenu.value = true }) {
                        MoreIcon()
                    }
                    DropdownMenu(
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false },
                    ) {
                        PostHeaderMenuItems(
                            canEdit,
                            onEdit,
                            canModerate,
                            post,
                            onUnpin,
                            onPin,
                            onUnlock,
                            onLock,
                            onApprove,
                            onRestore,
                            onRemove,
                            onQuote,
                            isAuthor,
                            onReport,
                            onDelete,
                            showMenu,
                        )
                    }
                }
            }
            Spacer(Modifier.Companion.height(4.dp))
            Row(verticalAlignment = Alignment.Companion.CenterVertically) {
                Text(
                    text = post.name.ifBlank { stringResource(R.string.forums_post_default_author) },
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.Companion.width(8.dp))
                Text(
                    text = format.formatRelativeTime(post.created),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // An editor still gets the tag row when the post has no tags; others see it only when
            // tags exist.
            if (post.tags.isNotEmpty() || canEdit) {
                Spacer(Modifier.Companion.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    PostHeaderTags(
                        post,
                        canEdit,
                        onRemoveTag,
                        onTagInterest,
                        showAddTag,
                    )
                }
            }
            if (post.bodyMarkdown.isNotBlank() || post.body.isNotBlank()) {
                Spacer(Modifier.Companion.height(12.dp))
                HtmlContent(
                    html = post.bodyMarkdown.ifBlank { post.body },
                    modifier = Modifier.Companion.fillMaxWidth(),
                )
            }
            if (post.attachments.isNotEmpty()) {
                // Example of the fallback: with forumId "f1", attachment id "a7" and a null url,
                // the path "/forums/f1/-/attachments/a7" is resolved against serverUrl. The
                // thumbnail gets the same path plus "/thumbnail".
                Spacer(Modifier.Companion.height(12.dp))
                // Attachments without their own URLs fall back to the forum's attachment endpoint
                AttachmentGallery(
                    attachments = post.attachments,
                    urlFor = { a ->
                        serverUrl.resolveAttachmentUrl(
                            a.url
                                ?: "/forums/$forumId/-/attachments/${a.id}",
                        )
                    },
                    thumbnailFor = { a ->
                        serverUrl.resolveAttachmentUrl(
                            a.thumbnailUrl
                                ?: "/forums/$forumId/-/attachments/${a.id}/thumbnail",
                        )
                    },
                )
            }
            // Vote controls are hidden entirely without voting permission, so the score is not
            // shown either.
            if (canVote) {
                Spacer(Modifier.Companion.height(12.dp))
                // Each button sends the direction to set, or "" to clear. If userVote is "down"
                // and up is tapped, onVote("up") switches the vote. If userVote is "up", the same
                // tap sends "".
                Row(verticalAlignment = Alignment.Companion.CenterVertically) {
                    // Voting again in the same direction clears the vote
                    IconButton(onClick = { onVote(if (post.userVote == "up") "" else "up") }) {
                        VoteUpIcon(post)
                    }
                    Text(
                        text = LocalFormat.current.formatNumber(post.up - post.down),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // Mirrors the up button, comparing against "down" instead.
                    IconButton(onClick = { onVote(if (post.userVote == "down") "" else "down") }) {
                        VoteDownIcon(post)
                    }
                }
            }
        }
    }
}
