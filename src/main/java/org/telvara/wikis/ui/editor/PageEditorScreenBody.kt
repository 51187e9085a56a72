/*
 * Renders the page editor's scrollable body: an action row, then one of four views picked from the
 * view model's UI state, namely a spinner while loading, an error with a retry button, a rendered
 * markdown preview, or the edit fields. The owner builds the class with the view model, states it
 * shares with it and message strings already resolved, then calls it as a composable with the
 * scaffold's padding. Each action becomes a view model call or a navigation to the attachments or
 * delete route. The insert action writes the cursor and dialog flag into states the owner also
 * holds. Body edits go through bodyChanged, which keeps the text field state and the view model's
 * content in step.
 */
package org.telvara.wikis.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.components.MarkdownContent
import org.telvara.wikis.ui.components.WikiContextValue

/**
 * The action row + body fields for [PageEditorScreen], used as the
 * content of its `Scaffold`.
 */
internal class PageEditorScreenBody(
    private val viewModel: PageEditorViewModel,
    private val wikiCtx: WikiContextValue?,
    private val bodyField: MutableState<TextFieldValue>,
    private val uiState: State<PageEditorUiState>,
    private val navController: NavController,
    private val titleRequiredMsg: String,
    private val slugRequiredMsg: String,
    private val createFailedMsg: String,
    private val editFailedMsg: String,
    private val savedCursor: MutableState<Int>,
    private val insertDialogOpen: MutableState<Boolean>,
) {
    /**
     * Called like a function with the scaffold's inner padding, so the body stays clear of the
     * scaffold's bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scaffold padding is applied outside the scroll modifier and the 16dp padding inside
        // it, so the 16dp gap scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // --- Scope-boundary reads ---
            val model = viewModel
            val isNew = model.isNew
            val showPreview = uiState.value.showPreview
            val saving = uiState.value.isSaving
            val deleting = uiState.value.isDeleting
            val permissions = wikiCtx?.permissions
            // Deleting needs an existing page, a wiki context and a delete permission that is
            // exactly true, so null permissions count as no permission.
            val canDelete = !isNew && wikiCtx != null && permissions?.delete == true

            // --- Pre-bound handlers ---
            val onTogglePreview: () -> Unit = {
                viewModel.togglePreview()
            }
            // Keeps the end of the current selection in savedCursor before the dialog opens; with
            // text selected from 4 to 9, 9 is saved.
            val onInsert: () -> Unit = {
                savedCursor.value = bodyField.value.selection.end
                insertDialogOpen.value = true
            }
            // The slug is read when the button is clicked, not during composition, so the latest
            // slug is used; an empty slug leaves navigation untouched.
            val onAttachments: () -> Unit = {
                val slug = uiState.value.slug
                if (slug.isNotEmpty()) {
                    navController.navigate(
                        WikisApp.attachments(
                            viewModel.wikiId,
                            slug,
                        ),
                    )
                }
            }
            // Guarded the same way as attachments: delete happens on its own route, and only a
            // non-empty slug navigates there.
            val onDelete: () -> Unit = {
                val slug = uiState.value.slug
                if (slug.isNotEmpty()) {
                    navController.navigate(
                        WikisApp.pageDelete(
                            viewModel.wikiId,
                            slug,
                        ),
                    )
                }
            }
            // The four messages were resolved by the owner and passed in, so save can report
            // validation and failure text without a composable context.
            val onSave: () -> Unit = {
                viewModel.save(
                    titleRequiredMsg,
                    slugRequiredMsg,
                    createFailedMsg,
                    editFailedMsg,
                )
            }

            EditorActions(
                isNew = isNew,
                showPreview = showPreview,
                isSaving = saving,
                isDeleting = deleting,
                canDelete = canDelete,
                onTogglePreview = onTogglePreview,
                onInsert = onInsert,
                onAttachments = onAttachments,
                onDelete = onDelete,
                onSave = onSave,
            )

            Spacer(Modifier.height(16.dp))

            val state = uiState.value
            // Branch order sets priority: loading beats error and error beats preview, so turning
            // on preview during a load still shows the spinner.
            when {
                state.isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                state.error != null -> {
                    Text(
                        text = userMessage(state.error),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = { viewModel.retry() }) {
                        Text("Retry")
                    }
                }
                state.showPreview -> {
                    // The placeholder resource is only looked up when the title is empty.
                    val shownTitle = state.title.ifEmpty {
                        stringResource(R.string.wikis_editor_preview_untitled)
                    }
                    Text(
                        text = shownTitle,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The preview renders the state's content, which bodyChanged keeps up to date
                    // with the edited text.
                    MarkdownContent(state.content)
                }
                else -> {
                    val isNewEdit = model.isNew
                    val title = state.title
                    val slug = state.slug
                    val comment = state.comment
                    // The full TextFieldValue, not just its text, is passed to the fields so the
                    // cursor and selection survive recomposition.
                    val value1 = bodyField.value
                    EditFields(
                        isNew = isNewEdit,
                        title = title,
                        slug = slug,
                        comment = comment,
                        value = value1,
                        onTitleChange = viewModel::setTitle,
                        onSlugChange = viewModel::setSlug,
                        onCommentChange = viewModel::setComment,
                    ) { tfv -> bodyChanged(viewModel, bodyField, uiState, tfv) }
                }
            }
        }
    }

    private fun bodyChanged(
        model: PageEditorViewModel,
        bodyState: MutableState<TextFieldValue>,
        ui: State<PageEditorUiState>,
        tfv: TextFieldValue,
    ) {
        // The whole value is stored first, so cursor moves and selection changes are kept even
        // when the text is the same.
        bodyState.value = tfv
        // Only push the text to the view model when it actually changed
        if (tfv.text != ui.value.content) {
            model.setContent(tfv.text)
        }
    }
}
