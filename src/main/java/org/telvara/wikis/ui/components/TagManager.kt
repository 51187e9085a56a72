/*
 * Renders a wiki page's tags as chips and lets editors add or remove them through dialogs that
 * hand the change to TagManagerViewModel. The parent owns the tag list: each add or remove passes
 * the current `tags` to the view model, and the result comes back through `uiState.lastUpdated`
 * into `onTagsChanged`. AddTagDialog normalizes and validates a new name before it calls its
 * confirm callback. Removal is split into two steps, with a pending tag held in local state until
 * the user confirms.
 */
package org.telvara.wikis.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.wikis.R

/**
 * Tag chip row with inline add/remove. On add, the new tag is trimmed,
 * lowercased and checked against the existing tags before it is handed to
 * the view model; on remove, the user confirms first. Calls [onTagClick]
 * with the tag name when a chip body is tapped, and [onTagsChanged] when
 * the view model reports an updated tag list.
 */
@Composable
fun TagManager(
    wikiId: String,
    slug: String,
    tags: List<String>,
    canEdit: Boolean,
    onTagClick: (String) -> Unit,
    onTagsChanged: (newTags: List<String>) -> Unit,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState? = null,
    viewModel: TagManagerViewModel = hiltViewModel(),
) {
    // Observed so that a change in `lastUpdated` restarts the effect that reports tags to the
    // parent.
    val state by viewModel.uiState.collectAsState()
    var addOpen by remember { mutableStateOf(false) }
    // Holds the name of the tag awaiting removal confirmation; null means no confirm dialog is
    // shown.
    var removePending by remember { mutableStateOf<String?>(null) }
    // Routes view model snackbar events onto the caller's snackbar host.
    // Runs once per host instance.
    val context = LocalContext.current
    // Each snackbar is shown in its own coroutine because `showSnackbar` suspends until the
    // snackbar is dismissed, so the collector is not held up while a message is on screen.
    val scope = rememberCoroutineScope()
    if (snackbarHostState != null) {
        LaunchedEffect(snackbarHostState) {
            viewModel.snackbar.collect { event ->
                scope.launch { snackbarHostState.showSnackbar(context.getString(event.messageRes, *event.args.toTypedArray())) }
            }
        }
    }

    // When the view model reports updated tags, feed the new array back to
    // the parent.
    LaunchedEffect(state.lastUpdated) {
        // Effect keys are compared by equality, so a new list equal to the previous one does not
        // call the parent again, and null is skipped.
        state.lastUpdated?.let { onTagsChanged(it) }
    }

    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        for (tag in tags) {
            AssistChip(
                onClick = { onTagClick(tag) },
                label = { Text(tag) },
                leadingIcon = { Icon(Icons.Filled.Tag, contentDescription = null) },
                trailingIcon = if (canEdit) {
                    {
                        // Only records the tag, so nothing is removed until the confirm dialog
                        // below is accepted.
                        IconButton(onClick = { removePending = tag }, modifier = Modifier.height(20.dp)) {
                            Icon(Icons.Filled.Close, contentDescription = stringResource(org.telvara.android.R.string.common_delete))
                        }
                    }
                } else null,
            )
        }
        // Without edit rights the row shows only tag chips, with no add chip and no remove icons.
        if (canEdit) {
            AssistChip(
                onClick = { addOpen = true },
                label = { Text(stringResource(R.string.wikis_tag_manager_add_action)) },
                leadingIcon = { Icon(Icons.Filled.Add, contentDescription = null) },
            )
        }
    }

    // Setting `addOpen` to false removes the dialog from composition, so its remembered text and
    // error are cleared before the next time it opens.
    if (addOpen) {
        AddTagDialog(
            open = true,
            existingTags = tags,
            onDismiss = { addOpen = false },
            onConfirm = { name ->
                viewModel.add(wikiId, slug, tags, name)
                addOpen = false
            },
        )
    }

    // The confirm dialog appears whenever a tag is pending, and both of its buttons clear that
    // state.
    removePending?.let { tag ->
        ConfirmDialog(
            title = stringResource(R.string.wikis_tag_manager_remove_confirm_title),
            message = stringResource(R.string.wikis_tag_manager_remove_confirm_message, tag),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            destructive = true,
            onConfirm = {
                viewModel.remove(wikiId, slug, tags, tag)
                removePending = null
            },
            onDismiss = { removePending = null },
        )
    }
}

@Composable
fun AddTagDialog(
    open: Boolean,
    existingTags: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Returns before any `remember` call, so a closed dialog keeps no state.
    if (!open) return
    var name by remember { mutableStateOf("") }
    // Holds a string resource id for the current error, or null when the input is valid.
    val inputError = remember { mutableStateOf<Int?>(null) }
    val focus = remember { FocusRequester() }

    // Keyed on Unit, so focus is requested only once, when the dialog enters composition.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Used by both the Add button and the keyboard Done action. For example, input "  Kotlin "
    // becomes "kotlin", and if the tags include "Kotlin" the case-insensitive check reports a
    // duplicate.
    val submit = {
        val normalized = name.trim().lowercase()
        when {
            // The Add button is disabled for blank input, but the Done action can still submit
            // blank text, which is why this branch shows the empty error.
            normalized.isEmpty() -> inputError.value = R.string.wikis_tag_dialog_empty
            existingTags.any { it.equals(normalized, ignoreCase = true) } ->
                inputError.value = R.string.wikis_tag_dialog_duplicate
            else -> {
                inputError.value = null
                // The dialog never closes itself; closing is left to the caller's callback.
                onConfirm(normalized)
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = submit, enabled = name.trim().isNotEmpty()) {
                Text(stringResource(org.telvara.android.R.string.common_add))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
        },
        title = { Text(stringResource(R.string.wikis_tag_dialog_title)) },
        text = {
            Column {
                // Any edit clears the current error, so a message only reflects the most recent
                // submit.
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        inputError.value = null
                    },
                    label = { Text(stringResource(R.string.wikis_tag_dialog_label)) },
                    isError = inputError.value != null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focus),
                )
                // Shows the error message below the field only after a failed submit.
                inputError.value?.let { errRes ->
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResource(errRes),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}
