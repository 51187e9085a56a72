/*
 * Builds the wiki page editor screen in Compose. It reads a view model's uiState flow, sends every
 * edit back to the view model, and reacts to the one-off events that the view model emits. The
 * screen keeps only the body TextFieldValue, the cursor offset and the dialog flag itself. Title,
 * slugs, summary, preview, saving and lock flags all come from uiState. EditorActions draws the
 * toolbar and EditFields draws the form, and neither holds any state: each only calls the lambdas
 * it is given. The attachment dialog changes the view model's content and hands back a cursor
 * offset, which the screen clamps and applies to the local body.
 */
package org.telvara.wikis.ui.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import kotlinx.coroutines.flow.collectLatest
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp

@Composable
fun PageEditorScreen(
    navController: NavController,
    model: PageEditorViewModel = hiltViewModel(),
) {
    // Every emission of uiState triggers a recomposition, so all state-driven UI below reads this
    // snapshot.
    val state by model.uiState.collectAsState()
    val context = LocalContext.current

    // Keep the body as a TextFieldValue so we can both feed the display and
    // read the live cursor position when inserting attachment references.
    // Created once from state.content; later outside changes, such as a finished load, arrive
    // through the sync effect below.
    var bodyValue by remember {
        mutableStateOf(TextFieldValue(state.content))
    }
    // The effect restarts whenever state.content changes. The comparison skips the update when the
    // change came from typing, because onBodyChange has already put that text into bodyValue. copy
    // replaces only the text and keeps the current selection.
    LaunchedEffect(state.content) {
        if (state.content != bodyValue.text) {
            bodyValue = bodyValue.copy(text = state.content)
        }
    }
    // Updated when the body is edited or an attachment is inserted, so an untouched body inserts
    // attachments at offset 0.
    var cursorPos by remember { mutableStateOf(0) }
    var showInsertDialog by remember { mutableStateOf(false) }

    // Strings are resolved here during composition because stringResource is composable and cannot
    // be called inside click lambdas or the event handler. The resolved values are captured as
    // plain strings.
    val titleRequired = stringResource(R.string.wikis_editor_title_required)
    val slugRequired = stringResource(R.string.wikis_editor_slug_required)
    val genericCreateError = stringResource(R.string.wikis_editor_create_failed)
    val genericSaveError = stringResource(R.string.wikis_editor_save_failed)
    @Suppress("unused", "VariableNeverRead")
    val genericDeleteError = stringResource(R.string.wikis_delete_page_failed)
    val pageCreatedMsg = stringResource(R.string.wikis_editor_created)
    val pageSavedMsg = stringResource(R.string.wikis_editor_saved)
    val pageDeletedMsg = stringResource(R.string.wikis_delete_page_success)

    // Keying on model starts collection once per view model instance and cancels it when the
    // screen leaves composition. collectLatest cancels a handler that is still running when a
    // newer event arrives.
    LaunchedEffect(model) {
        model.events.collectLatest { event ->
            handlePageEditorEvent(
                event,
                context,
                model,
                pageCreatedMsg,
                pageSavedMsg,
                navController,
                pageDeletedMsg,
            )
        }
    }

    // The title bar shows a fixed label for new pages. For existing pages it shows the current
    // title, or a fallback label while that title is empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (state.isNewPage) stringResource(R.string.wikis_editor_title_new)
                        else state.title.ifEmpty { stringResource(R.string.wikis_editor_title_edit) },
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(org.telvara.android.R.string.common_back),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
                .imePadding(),
        ) {
            // Top toolbar — Preview / Attach / Delete / History / Publish / Save
            EditorActions(
                isNew = state.isNewPage,
                showPreview = state.showPreview,
                isSaving = state.isSaving,
                isLocked = state.isLocked,
                showPublish = model.canWrite || model.canPublish,
                onTogglePreview = model::togglePreview,
                onAttach = { showInsertDialog = true },
                onDelete = model::deletePage,
                onHistory = {
                    val pageSlug = model.uiState.value.slug
                    if (pageSlug.isNotEmpty()) {
                        // Reads uiState.value at click time rather than the composed snapshot. The
                        // history button does nothing while the page slug is empty.
                        navController.navigate(WikisApp.pageHistory(model.wikiId, pageSlug))
                    }
                },
                onPublish = { model.publish(slugRequired) },
                onSave = {
                    model.save(
                        titleRequired = titleRequired,
                        slugRequired = slugRequired,
                        genericCreateError = genericCreateError,
                        genericSaveError = genericSaveError,
                    )
                },
            )

            Spacer(Modifier.height(12.dp))

            // Preview renders state.content rather than bodyValue. The two hold the same text once
            // the sync effect or onBodyChange has run. renderedHtml is passed through from state
            // unchanged.
            if (state.showPreview) {
                BodyRenderer(
                    body = state.content,
                    renderedHtml = state.renderedHtml,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The body field is bound to bodyValue, not state.content, so selection and
                // composition survive recomposition. On each edit, the local value is set first,
                // the cursor offset is recorded, and only then is the text pushed to the model.
                // That order means the model's content already matches when the sync effect runs.
                // For example, typing one character with the caret at offset 5 records cursorPos
                // 6.
                EditFields(
                    isExisting = !state.isNewPage,
                    title = state.title,
                    existingSlug = state.existingSlug,
                    newSlug = state.newSlug,
                    body = bodyValue,
                    comment = state.comment,
                    onTitleChange = { model.updateTitle(it) },
                    onCommentChange = { model.updateComment(it) },
                    onExistingSlugChange = { model.updateExistingSlug(it) },
                    onNewSlugChange = { model.updateNewSlug(it) },
                    onBodyChange = {
                        bodyValue = it
                        cursorPos = it.selection.start
                        model.updateContent(it.text)
                    },
                )
            }
        }
    }

    // The dialog sits outside the Scaffold and is always composed, with visibility controlled by
    // show. On insert it rebuilds bodyValue from uiState.value, read at callback time, instead of
    // the composed snapshot, which may not yet include the inserted text. The returned offset is
    // clamped to the content length: with 40 characters, 55 becomes 40 and -3 becomes 0. Because
    // the text is already replaced here, the later sync effect finds the texts equal and does
    // nothing.
    InsertAttachmentDialog(
        show = showInsertDialog,
        model = model,
        cursorPos = cursorPos,
        onDismiss = { showInsertDialog = false },
        onInsert = { newCursor ->
            showInsertDialog = false
            bodyValue = bodyValue.copy(
                text = model.uiState.value.content,
                selection = TextRange(newCursor.coerceIn(0, model.uiState.value.content.length)),
            )
            cursorPos = bodyValue.selection.start
        },
    )
}

/**
 * Draws the action toolbar as a row that scrolls sideways, so the buttons never need to fit the
 * screen width. Delete appears only for existing pages. Publish appears only when showPublish is
 * true and is disabled while the page is locked. Save is disabled while a save is running.
 */
@Composable
private fun EditorActions(
    isNew: Boolean,
    showPreview: Boolean,
    isSaving: Boolean,
    isLocked: Boolean,
    showPublish: Boolean,
    onTogglePreview: () -> Unit,
    onAttach: () -> Unit,
    onDelete: () -> Unit,
    onHistory: () -> Unit,
    onPublish: () -> Unit,
    onSave: () -> Unit,
) {
    val scroll = rememberScrollState()
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(scroll),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A single button switches between preview and editing, and its icon and label show the
        // mode it switches to. While previewing it offers Edit, otherwise Preview.
        OutlinedButton(onClick = onTogglePreview) {
            Icon(
                imageVector = if (showPreview) Icons.Filled.Edit else Icons.Filled.Visibility,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                stringResource(
                    if (showPreview) R.string.wikis_editor_edit else R.string.wikis_editor_preview,
                ),
            )
        }
        OutlinedButton(onClick = onAttach) { Text(stringResource(R.string.wikis_editor_insert)) }
        if (!isNew) {
            OutlinedButton(onClick = onDelete) { Text(stringResource(org.telvara.android.R.string.common_delete)) }
        }
        OutlinedButton(onClick = onHistory) { Text(stringResource(R.string.wikis_page_action_history)) }
        if (showPublish) {
            OutlinedButton(onClick = onPublish, enabled = !isLocked) {
                Text(stringResource(R.string.wikis_action_publish))
            }
        }
        // The button stays in place while saving but cannot be pressed again, which stops
        // duplicate save calls until isSaving clears.
        Button(onClick = onSave, enabled = !isSaving) {
            // During a save the spinner takes the place of the save icon at the same 18dp size.
            if (isSaving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Save,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
            }
            Spacer(Modifier.width(6.dp))
            // Branches are checked in order, so saving takes priority over the new/existing
            // distinction. isSaving true with isNew false gives the saving label, and both false
            // give the plain save label.
            Text(
                when {
                    isSaving && isNew -> stringResource(R.string.wikis_editor_creating)
                    isSaving -> stringResource(R.string.wikis_editor_saving)
                    isNew -> stringResource(R.string.wikis_editor_create)
                    else -> stringResource(R.string.wikis_editor_save)
                },
            )
        }
    }
}

/**
 * Draws the form fields and only forwards changes through the callbacks. Field order depends on
 * isExisting: existing pages show their slug field first, while new pages get a separate slug
 * field after the summary. Each slug field edits its own value through its own callback, so the
 * two never overwrite each other.
 */
@Composable
private fun EditFields(
    isExisting: Boolean,
    title: String,
    existingSlug: String,
    newSlug: String,
    body: TextFieldValue,
    comment: String,
    onTitleChange: (String) -> Unit,
    onCommentChange: (String) -> Unit,
    onExistingSlugChange: (String) -> Unit,
    onNewSlugChange: (String) -> Unit,
    onBodyChange: (TextFieldValue) -> Unit,
) {
    if (isExisting) {
        OutlinedTextField(
            value = existingSlug,
            onValueChange = onExistingSlugChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.wikis_editor_slug_hint)) },
            placeholder = { Text(stringResource(R.string.wikis_editor_slug_label)) },
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
    }

    OutlinedTextField(
        value = title,
        onValueChange = onTitleChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.wikis_editor_title_label)) },
        singleLine = true,
    )

    Spacer(Modifier.height(12.dp))

    // The body uses the theme's bodyMedium style with only the font family swapped to monospace,
    // so size and color still follow the theme.
    val monoStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
    // This field takes the full TextFieldValue, so onBodyChange receives the selection along with
    // the text. minLines keeps it at least 18 lines tall even when empty.
    OutlinedTextField(
        value = body,
        onValueChange = onBodyChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = monoStyle,
        label = { Text(stringResource(R.string.wikis_editor_content_label)) },
        placeholder = { Text(stringResource(R.string.wikis_editor_content_placeholder)) },
        keyboardOptions = KeyboardOptions.Default,
        minLines = 18,
    )

    Spacer(Modifier.height(12.dp))
    // The summary is edited as plain String state through onCommentChange and is kept to one line.
    OutlinedTextField(
        value = comment,
        onValueChange = onCommentChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.wikis_editor_summary_label)) },
        placeholder = { Text(stringResource(R.string.wikis_editor_summary_hint)) },
        singleLine = true,
    )

    // Only new pages get this slug field, placed after the summary. It writes to newSlug, never
    // existingSlug.
    if (!isExisting) {
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = newSlug,
            onValueChange = onNewSlugChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.wikis_editor_slug_hint)) },
            placeholder = { Text(stringResource(R.string.wikis_editor_slug_label)) },
            singleLine = true,
        )
    }
}
