/*
 * Lets the user write a comment, attach files, and hand both to onSubmit; it also lists a sent
 * comment's attachments with their sizes. The text lives either with the caller (value and
 * onValueChange) or in local state, while attached files are always held locally. Picked documents
 * are first copied into the cache by copyToCache, then shown as removable chips. Sending passes
 * the trimmed text and the files to onSubmit, then clears the local text and the file list. Text
 * held by the caller must be cleared by the caller.
 */
package org.telvara.wikis.ui.comments

import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.wikis.R
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.ui.components.copyToCache
import java.io.File

/**
 * A comment's text with files to send along. The text is kept here unless the caller holds it
 * ([value] with [onValueChange], as the reply form does); sending clears what is kept here.
 */
@Composable
fun CommentForm(
    value: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    placeholder: String = stringResource(R.string.wikis_comment_form_placeholder_new),
    autoFocus: Boolean = false,
    onSubmit: (String, List<File>) -> Unit,
    onCancel: (() -> Unit)? = null,
) {
    // The picker callback needs the context to copy documents into the cache directory.
    val context = LocalContext.current
    // Used only when value is null. It survives recomposition through remember, but not a
    // configuration change.
    var ownText by remember { mutableStateOf("") }
    // Files are kept here even when the caller holds the text, so the caller sees them only
    // through onSubmit.
    var files by remember { mutableStateOf(emptyList<File>()) }
    // A non-null value takes priority, so the field shows the caller's text and ownText is
    // ignored.
    val text = value ?: ownText
    // GetMultipleContents returns zero or more URIs. Each pick appends copies to the current list
    // rather than replacing it, and an empty result adds nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        files = files + copyToCache(context, uris)
    }
    val focus = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once per entry into composition. runCatching absorbs the exception
    // requestFocus throws when the requester is not yet attached to the text field.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    Column(Modifier.fillMaxWidth()) {
        // When onValueChange is given, every edit goes only to the caller; otherwise it is stored
        // in ownText.
        OutlinedTextField(
            value = text,
            onValueChange = { onValueChange?.invoke(it) ?: run { ownText = it } },
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            placeholder = { Text(placeholder) },
            minLines = 2,
        )
        // One chip per file. Every copy has its own cache path, so removing with "files - file"
        // drops exactly the chip that was tapped.
        files.forEach { file ->
            InputChip(
                selected = false,
                onClick = {},
                label = { Text(file.name) },
                trailingIcon = {
                    IconButton(onClick = { files = files - file }, modifier = Modifier.size(24.dp)) {
                        Icon(Icons.Default.Close, stringResource(R.string.wikis_comment_form_remove_attachment))
                    }
                },
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { picker.launch("*/*") }) { Icon(Icons.Default.AttachFile, stringResource(R.string.wikis_comment_form_attach)) }
            // The weighted spacer pushes cancel and send to the end while the attach button stays
            // at the start.
            Spacer(Modifier.weight(1f))
            // The cancel button appears only when the caller passes onCancel.
            if (onCancel != null) TextButton(onClick = onCancel) { Text(stringResource(R.string.wikis_comment_action_cancel)) }
            Spacer(Modifier.width(8.dp))
            // Send is enabled when the text has a non-space character or at least one file is
            // attached, so a comment with files only can be sent. Local text and files are cleared
            // right after onSubmit, whatever happens to the post afterwards.
            Button(
                onClick = {
                    onSubmit(text.trim(), files)
                    ownText = ""
                    files = emptyList()
                },
                enabled = text.isNotBlank() || files.isNotEmpty(),
            ) { Text(stringResource(R.string.wikis_comment_form_send)) }
        }
    }
}

/** The files sent with a comment, each with its size. */
@Composable
fun CommentAttachments(attachments: List<Attachment>) {
    // Formatter needs the context to format sizes for the current locale.
    val context = LocalContext.current
    Column {
        attachments.forEach {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.AttachFile, null, Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                // formatShortFileSize turns the byte count into a short size with its unit, which
                // the string resource combines with the file name.
                Text(
                    stringResource(R.string.wikis_comment_attachment_size, it.name, Formatter.formatShortFileSize(context, it.size)),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
