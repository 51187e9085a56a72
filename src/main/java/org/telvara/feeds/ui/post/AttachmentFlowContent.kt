/*
 * Renders the post editor's attachment chips as items of a surrounding FlowRow: first the
 * attachments the post already has, then newly picked files identified by Uri. Every item is a Row
 * that holds optional up/down arrows followed by a chip, and every tap is handed to
 * CreatePostViewModel with the item's id or Uri. Existing attachments are marked through the
 * removedExistingIds set and can be toggled back, while a new file's chip simply calls
 * removeAttachment. The three State values are read during composition, so this content redraws
 * whenever the view model publishes new lists.
 */
package org.telvara.feeds.ui.post

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.model.Attachment
import org.telvara.feeds.R

/**
 * As an extension on FlowRowScope it can only be called inside a FlowRow's content, and each Row
 * it emits becomes one wrapping flow item.
 */
@Composable
internal fun FlowRowScope.AttachmentFlowContent(
    existingAttachments: State<List<Attachment>>,
    removedExistingIds: State<Set<String>>,
    viewModel: CreatePostViewModel,
    attachments: State<List<Uri>>,
) {
    // The index only decides which arrows appear; every callback identifies the attachment by
    // att.id.
    existingAttachments.value.forEachIndexed { idx, att ->
        val removed = att.id in removedExistingIds.value
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The arrows are skipped for a single item; with three items, index 0 gets only down,
            // index 1 both, and index 2 only up.
            if (existingAttachments.value.size > 1) {
                Column {
                    if (idx > 0) {
                        // Passes -1 with the id here and +1 below, leaving the actual reordering
                        // to the view model.
                        IconButton(
                            onClick = { viewModel.moveExistingAttachment(att.id, -1) },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Icon(
                                Icons.Filled.ArrowUpward,
                                contentDescription = stringResource(R.string.feeds_move_up),
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                    if (idx < existingAttachments.value.lastIndex) {
                        IconButton(
                            onClick = { viewModel.moveExistingAttachment(att.id, 1) },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Icon(
                                Icons.Filled.ArrowDownward,
                                contentDescription = stringResource(R.string.feeds_move_down),
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                }
            }
            // A chip is selected while the attachment is kept, and the same tap toggles between
            // removing and restoring it.
            FilterChip(
                selected = !removed,
                onClick = { viewModel.toggleRemoveExistingAttachment(att.id) },
                label = { Text(attachmentLabel(att)) },
                trailingIcon = {
                    val iconDesc = if (removed) {
                        stringResource(R.string.feeds_restore)
                    } else {
                        stringResource(R.string.feeds_remove)
                    }
                    Icon(
                        if (removed) Icons.Filled.AddCircleOutline else Icons.Filled.Cancel,
                        contentDescription = iconDesc,
                        modifier = Modifier.size(18.dp),
                    )
                },
            )
        }
    }
    // These callbacks identify an item by the Uri value itself, not by its position.
    attachments.value.forEachIndexed { idx, uri ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Same arrow rule as above, applied to the list of new files.
            if (attachments.value.size > 1) {
                Column {
                    if (idx > 0) {
                        IconButton(
                            onClick = { viewModel.moveAttachment(uri, -1) },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Icon(
                                Icons.Filled.ArrowUpward,
                                contentDescription = stringResource(R.string.feeds_move_up),
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                    if (idx < attachments.value.lastIndex) {
                        IconButton(
                            onClick = { viewModel.moveAttachment(uri, 1) },
                            modifier = Modifier.size(20.dp),
                        ) {
                            Icon(
                                Icons.Filled.ArrowDownward,
                                contentDescription = stringResource(R.string.feeds_move_down),
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                }
            }
            // Resolved once per item and passed to fileNameLabel together with the Uri to produce
            // the chip text.
            val fallbackName = stringResource(R.string.feeds_file)
            // Unlike the FilterChip above, tapping this chip removes the file outright, and this
            // chip offers no way to restore it.
            AssistChip(
                onClick = { viewModel.removeAttachment(uri) },
                label = { Text(fileNameLabel(uri, fallbackName)) },
                trailingIcon = {
                    Icon(
                        Icons.Filled.Cancel,
                        contentDescription = stringResource(R.string.feeds_remove),
                        modifier = Modifier.size(18.dp),
                    )
                },
            )
        }
    }
}
