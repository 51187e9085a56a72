/*
 * Lists a wiki's redirects and lets the user add or delete them. The redirect list and the add and
 * delete calls belong to the shared WikiSettingsViewModel. RedirectsTabViewModel only records
 * which dialog is open, in the SavedStateHandle, so an open add dialog or a pending delete is
 * restored after the activity is recreated. The tab asks the shared model to load redirects when
 * it first appears, and each action reports back through a callback that posts a snackbar to the
 * hub.
 */
package org.telvara.wikis.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.StateFlow
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.wikis.R
import javax.inject.Inject

/** What the redirects tab has open: the add dialog, or the source of a redirect awaiting delete (null when none). */
@HiltViewModel
class RedirectsTabViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * getStateFlow returns flows backed by the saved state, so setting a key below also updates
     * these flows.
     */
    val adding: StateFlow<Boolean> = savedStateHandle.getStateFlow(ADDING, false)
    val pendingDelete: StateFlow<String?> = savedStateHandle.getStateFlow(PENDING, null)

    fun setAdding(adding: Boolean) {
        savedStateHandle[ADDING] = adding
    }

    /**
     * Passing null closes the delete dialog; passing a source string opens it for the redirect
     * with that source.
     */
    fun requestDelete(source: String?) {
        savedStateHandle[PENDING] = source
    }

    /**
     * Prefixed key names keep these entries distinct from other keys in the same SavedStateHandle.
     */
    private companion object {
        const val ADDING = "redirectAdding"
        const val PENDING = "redirectPendingDelete"
    }
}

@Composable
fun RedirectsTab(model: WikiSettingsViewModel, viewModel: RedirectsTabViewModel = hiltViewModel()) {
    val state by model.uiState.collectAsState()
    val adding by viewModel.adding.collectAsState()
    val pendingSource by viewModel.pendingDelete.collectAsState()
    val context = LocalContext.current
    // Keyed on Unit, so the load runs once each time the tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.loadRedirects() }
    Column(Modifier.fillMaxSize()) {
        ListItem(
            headlineContent = { Text(stringResource(R.string.wikis_redirects_title)) },
            trailingContent = {
                IconButton(onClick = { viewModel.setAdding(true) }) { Icon(Icons.Default.Add, stringResource(R.string.wikis_redirects_add)) }
            },
        )
        // An empty list shows a single text line in place of the LazyColumn.
        if (state.redirects.isEmpty()) Text(stringResource(R.string.wikis_redirects_empty), Modifier.padding(16.dp))
        else LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by source, which is also how the pending delete is matched back to a
            // redirect.
            items(state.redirects, key = { it.source }) { redirect ->
                ListItem(
                    headlineContent = { Text(redirect.source) },
                    supportingContent = { Text("→ " + redirect.target) },
                    trailingContent = {
                        IconButton(onClick = { viewModel.requestDelete(redirect.source) }) {
                            Icon(Icons.Default.Delete, stringResource(org.telvara.android.R.string.common_delete))
                        }
                    },
                )
                HorizontalDivider()
            }
        }
    }
    // The dialog is driven by the saved source, looked up in the current list. If no redirect
    // matches, for instance because the list has not loaded yet after recreation, nothing shows.
    // The key stays set, so the dialog appears once a matching redirect arrives.
    state.redirects.firstOrNull { it.source == pendingSource }?.let { redirect ->
        ConfirmDialog(
            title = stringResource(R.string.wikis_redirect_delete_confirm_title),
            message = stringResource(R.string.wikis_redirect_delete_confirm_message, redirect.source, redirect.target),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = {
                viewModel.requestDelete(null)
                model.deleteRedirect(redirect) {
                    // The lambda passed to deleteRedirect turns its argument into the
                    // delete-failed snackbar. The pending source is cleared before the call, so
                    // the dialog closes whatever the outcome.
                    model.show(WikiSettingsSnackbar.Snackbar(context.getString(R.string.wikis_redirect_delete_failed, userMessage(it))))
                }
            },
            onDismiss = { viewModel.requestDelete(null) },
            destructive = true,
        )
    }
    if (adding) {
        // The fields are remembered inside the if, so they start empty each time the dialog opens
        // and are dropped when it closes.
        var source by remember { mutableStateOf("") }
        var target by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { viewModel.setAdding(false) },
            title = { Text(stringResource(R.string.wikis_redirect_create_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(source, { source = it }, label = { Text(stringResource(R.string.wikis_redirect_source_label)) }, singleLine = true)
                    OutlinedTextField(target, { target = it }, label = { Text(stringResource(R.string.wikis_redirect_target_label)) }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (source.isBlank() || target.isBlank()) {
                        // If either field is blank, the dialog stays open and shows a snackbar,
                        // and no request is made. Non-blank values are passed on untrimmed.
                        model.show(WikiSettingsSnackbar.Snackbar(context.getString(R.string.wikis_redirect_required_fields)))
                        return@TextButton
                    }
                    model.addRedirect(source, target) { error ->
                        val message = if (error == null) {
                            // A null error means the redirect was created, and only then does the
                            // dialog close. On failure it stays open with the typed text for
                            // another try.
                            viewModel.setAdding(false)
                            context.getString(R.string.wikis_redirect_created_success)
                        } else {
                            context.getString(R.string.wikis_redirect_create_failed, userMessage(error))
                        }
                        model.show(WikiSettingsSnackbar.Snackbar(message))
                    }
                }) { Text(stringResource(R.string.wikis_redirect_create_action)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.setAdding(false) }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
            },
        )
    }
}
