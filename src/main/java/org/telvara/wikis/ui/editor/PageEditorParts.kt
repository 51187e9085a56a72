/*
 * Reacts to the editor's one-off events, renders the preview, and runs the dialog that puts
 * attachment links into the page text. handlePageEditorEvent turns each event from
 * PageEditorViewModel into a toast and a navigation step. BodyRenderer shows the server's HTML
 * while renderedHtml holds it. InsertAttachmentDialog asks the view model for the attachment list
 * and lets it splice the link into the text, then passes the new cursor back through onInsert.
 */
package org.telvara.wikis.ui.editor

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import org.telvara.android.ui.components.HtmlContent
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.components.MarkdownContent

/** After a create or save, the page is shown afresh in place of the editor (and of the page it was opened from). */
internal fun handlePageEditorEvent(
    event: PageEditorEvent,
    context: Context,
    model: PageEditorViewModel,
    createdMsg: String,
    savedMsg: String,
    navController: NavController,
    deletedMsg: String,
) {
    // The when covers every PageEditorEvent subtype, so adding a subtype makes this function fail
    // to compile until the new case is handled here.
    when (event) {
        is PageEditorEvent.Created, is PageEditorEvent.Saved -> {
            // This branch matches only Created and Saved, so the else side is always a Saved and
            // the cast holds.
            val slug = if (event is PageEditorEvent.Created) event.slug else (event as PageEditorEvent.Saved).slug
            Toast.makeText(context, if (event is PageEditorEvent.Created) createdMsg else savedMsg, Toast.LENGTH_SHORT).show()
            // This pops the editor. If the entry beneath it is the page view it was opened from,
            // that entry is popped too. The navigate then pushes one fresh page view instead of
            // stacking a second copy.
            navController.popBackStack()
            if (navController.currentDestination?.route == WikisApp.PAGE) navController.popBackStack()
            navController.navigate(WikisApp.pageView(model.wikiId, slug))
        }
        PageEditorEvent.Deleted -> {
            Toast.makeText(context, deletedMsg, Toast.LENGTH_SHORT).show()
            // popUpTo(WikisApp.LIST) without inclusive keeps the list and clears everything above
            // it, so Back from the wiki home never returns to the deleted page or its editor.
            navController.navigate(WikisApp.wikiHome(model.wikiId)) { popUpTo(WikisApp.LIST) }
        }
        is PageEditorEvent.Error -> Toast.makeText(context, event.message, Toast.LENGTH_LONG).show()
    }
}

/** The preview: the server's rendering when it gave one, else the Markdown rendered here. */
@Composable
internal fun BodyRenderer(body: String, renderedHtml: String?, modifier: Modifier = Modifier) {
    // togglePreview sets renderedHtml to null both while the server rendering is loading and when
    // it fails. So the Markdown fallback shows in those cases too.
    if (renderedHtml != null) HtmlContent(html = renderedHtml, modifier = modifier) else MarkdownContent(body, modifier = modifier)
}

/** Lists the wiki's attachments; picking one puts a link to it at [cursorPos] and reports the new cursor. */
@Composable
internal fun InsertAttachmentDialog(
    show: Boolean,
    model: PageEditorViewModel,
    cursorPos: Int,
    onDismiss: () -> Unit,
    onInsert: (Int) -> Unit,
) {
    // Returning before the effect means the attachments load only while the dialog is shown. Each
    // time the dialog enters composition, LaunchedEffect(Unit) runs again, so every opening
    // reloads the list.
    if (!show) return
    val state by model.uiState.collectAsState()
    LaunchedEffect(Unit) { model.loadAttachments() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.wikis_insert_dialog_title)) },
        text = {
            Column {
                Text(stringResource(R.string.wikis_insert_dialog_subtitle), style = MaterialTheme.typography.bodySmall)
                val attachments = state.attachments
                when {
                    // The error is checked before the null test. If loading fails while
                    // attachments is still null, the error text appears instead of a spinner that
                    // never ends.
                    state.attachmentsError != null -> Text(stringResource(R.string.wikis_insert_dialog_error), color = MaterialTheme.colorScheme.error)
                    attachments == null -> CircularProgressIndicator()
                    attachments.isEmpty() -> Text(stringResource(R.string.wikis_insert_dialog_empty))
                    else -> attachments.forEach { attachment ->
                        TextButton(onClick = { onInsert(model.insertAttachment(attachment, cursorPos)) }, modifier = Modifier.fillMaxWidth()) {
                            Text(attachment.name)
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.wikis_editor_cancel)) } },
    )
}
