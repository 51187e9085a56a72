/*
 * Renders the form for writing or editing a post. It reads everything from CreatePostViewModel's
 * state flow and sends each user action straight back to it. The view model decides whether this
 * is an edit, which feeds can be chosen and whether a save goes ahead. The screen only reflects
 * that state, and a finished save reaches the caller through the onSaved callback handed to save.
 */
package org.telvara.feeds.ui.post

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.feeds.R

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CreatePostScreen(
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
    viewModel: CreatePostViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its value so the derived states below can read the live
    // flow value inside their own calculations.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    // Picked URIs go to addAttachments, which appends them and drops duplicates; a cancelled
    // picker delivers an empty list and changes nothing.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { viewModel.addAttachments(it) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (viewModel.isEdit) R.string.feeds_edit_post else R.string.feeds_new_post)) },
                navigationIcon = { NavigateBackButton(onBack) },
                actions = {
                    TextButton(onClick = { viewModel.save(onSaved) }, enabled = !state.isSaving) { Text(stringResource(R.string.feeds_post)) }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            // Chips appear only when there is a real choice; in edit mode the view model never
            // loads feeds, so the list stays empty and no chips show.
            if (state.feeds.size > 1) {
                Row {
                    state.feeds.forEach { feed ->
                        FilterChip(state.feedId == feed.id, { viewModel.selectFeed(feed.id) }, { Text(feed.name) }, Modifier.padding(end = 8.dp))
                    }
                }
            }
            OutlinedTextField(
                value = state.body,
                onValueChange = viewModel::setBody,
                placeholder = { Text(stringResource(R.string.feeds_whats_on_your_mind)) },
                minLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            state.error?.let { Text(it.userMessage()) }
            TextButton(onClick = { pick.launch("*/*") }) { Text(stringResource(R.string.feeds_add_files)) }
            FlowRow {
                AttachmentFlowContent(
                    remember { derivedStateOf { uiState.value.existingAttachments } },
                    remember { derivedStateOf { uiState.value.removedExistingIds } },
                    viewModel,
                    remember { derivedStateOf { uiState.value.attachments } },
                )
            }
        }
    }
}
