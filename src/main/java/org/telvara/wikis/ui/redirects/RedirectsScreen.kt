/*
 * Shows a wiki's redirects and lets the user add one through a two-field dialog, or delete one
 * after confirming. All data and results come from RedirectsViewModel: the list from uiState, and
 * one-off messages from its snackbar flow, which the screen collects into a SnackbarHostState.
 * Which dialog is open is screen-local state: showAddDialog for adding and pendingDelete for the
 * redirect awaiting confirmation.
 */
package org.telvara.wikis.ui.redirects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.model.Redirect

/** The redirects entry: a wiki's redirects, one to add (source and target), each to delete after a question. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RedirectsScreen(navController: NavController, viewModel: RedirectsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // remember keeps both flags across recompositions only; they start over when the screen leaves
    // composition.
    val showAddDialog = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<Redirect?>(null) }
    // Keyed on the view model, so collection starts once per view model and runs as long as the
    // screen stays composed.
    LaunchedEffect(viewModel) { viewModel.snackbar.collect(RedirectsSnackbarCollector(context, scope, snackbarHostState)) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_redirects_title)) },
                navigationIcon = { NavigationIconContent(navController).invoke() },
                actions = { AddButtonContent(showAddDialog).invoke(this) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            val items = state.redirects
            // Checked in order: an error replaces the list even when redirects are held, loading
            // comes next, and an empty list shows the empty state.
            when {
                state.error != null -> ErrorState(userMessage(state.error!!), viewModel::load)
                state.isLoading -> LoadingState()
                items.isEmpty() -> EmptyState(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.wikis_redirects_empty))
                else -> LazyColumn {
                    // Keys are built with each redirect's source as the selector, and the content
                    // type selector returns null for every row.
                    items(
                        count = items.size,
                        key = RedirectsItemKey({ it.source }, items),
                        contentType = RedirectsItemContentType({ null }, items),
                    ) { RedirectsItemContent(items, pendingDelete).invoke(this, it) }
                }
            }
        }
    }
    if (showAddDialog.value) {
        // The dialog closes only through the callback the view model runs after a successful add,
        // so a blank field or a failure leaves it open with the typed text.
        AddRedirectDialog(
            onDismiss = { showAddDialog.value = false },
            onAdd = { source, target -> viewModel.add(source, target) { showAddDialog.value = false } },
        )
    }
    // A non-null pendingDelete is the redirect awaiting confirmation. It is cleared before delete
    // runs, so the dialog closes at once and the result arrives as a snackbar.
    pendingDelete.value?.let { redirect ->
        ConfirmDialog(
            title = stringResource(R.string.wikis_redirect_delete_confirm_title),
            message = stringResource(R.string.wikis_redirect_delete_confirm_message, redirect.source, redirect.target),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = {
                pendingDelete.value = null
                viewModel.delete(redirect)
            },
            onDismiss = { pendingDelete.value = null },
            destructive = true,
        )
    }
}

@Composable
fun RedirectRow(redirect: Redirect, onDelete: () -> Unit) {
    // The supporting line shows the target the source slug leads to; the delete button only calls
    // onDelete.
    ListItem(
        headlineContent = { Text(redirect.source) },
        supportingContent = { Text("→ ${redirect.target}") },
        trailingContent = {
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(org.telvara.android.R.string.common_delete))
            }
        },
    )
}

@Composable
private fun AddRedirectDialog(onDismiss: () -> Unit, onAdd: (String, String) -> Unit) {
    // Both fields start empty each time the dialog enters composition, since closing it removes it
    // from the tree.
    var source by remember { mutableStateOf("") }
    var target by remember { mutableStateOf("") }
    // The raw text is passed on; trimming and the blank check happen in RedirectsViewModel.add.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.wikis_redirect_create_title)) },
        text = {
            Column {
                OutlinedTextField(source, { source = it }, label = { Text(stringResource(R.string.wikis_redirect_source_label)) }, singleLine = true)
                OutlinedTextField(target, { target = it }, label = { Text(stringResource(R.string.wikis_redirect_target_label)) }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onAdd(source, target) }) { Text(stringResource(R.string.wikis_redirect_create_action)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
    )
}
