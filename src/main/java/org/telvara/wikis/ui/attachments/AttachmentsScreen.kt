/*
 * Draws a wiki's attachments screen from the parts it is built from, and hands file downloads to
 * the system download manager. AttachmentsScreen collects the view model's state and events, adds
 * a top bar for view mode, filter, sort and upload plus a search field, then shows an error, a
 * spinner or the content. AttachmentsBody draws from an AttachmentsUiState and callbacks alone: an
 * upload banner, an empty or no-results state, a grid or list of the visible attachments, and the
 * viewer and delete dialogs opened by the state's selected and pendingDelete. Each action goes
 * back to the view model, and the new state it publishes redraws the screen.
 */
package org.telvara.wikis.ui.attachments

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.ui.components.LocalWikiContext
import org.telvara.wikis.ui.components.copyToCache

/** A wiki's attachments: search, filter, sort, grid or list, upload; images open in a viewer, other files download. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentsScreen(navController: NavController, viewModel: AttachmentsViewModel = hiltViewModel()) {
    // Outside a WikiScope there is no wiki context, and the screen draws nothing.
    val wikiCtx = LocalWikiContext.current ?: return
    val context = LocalContext.current
    // The State object is kept as well as its value because it is handed on to
    // AttachmentsScreenContent, while the top bar and search field use the value read at this
    // recomposition.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state = stateDelegate.value
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so collection runs for the screen's whole life and is not restarted
    // by recomposition. Events sent while nothing collects wait in the view model's buffered
    // channel, and each is taken by one collector.
    LaunchedEffect(viewModel) { viewModel.events.collect(AttachmentEventCollector(snackbar)) }
    // The picked URIs are turned into files by copyToCache before the upload; uploadFile returns
    // at once on an empty list.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.uploadFile(copyToCache(context, uris))
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_attachments_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
                actions = {
                    val grid = state.viewMode == AttachmentsViewMode.Grid
                    IconButton(onClick = { SetViewModeRef(viewModel)(if (grid) AttachmentsViewMode.List else AttachmentsViewMode.Grid) }) {
                        Icon(
                            if (grid) Icons.AutoMirrored.Filled.List else Icons.Default.GridView,
                            stringResource(if (grid) R.string.wikis_attachments_view_list else R.string.wikis_attachments_view_grid),
                        )
                    }
                    ChoiceMenu(Icons.Default.FilterList, R.string.wikis_attachments_filter, AttachmentsFilter.entries, SetFilterRef(viewModel)) {
                        when (it) {
                            AttachmentsFilter.All -> R.string.wikis_attachments_filter_all
                            AttachmentsFilter.Images -> R.string.wikis_attachments_filter_images
                            AttachmentsFilter.Documents -> R.string.wikis_attachments_filter_documents
                        }
                    }
                    ChoiceMenu(Icons.AutoMirrored.Filled.Sort, R.string.wikis_attachments_sort, AttachmentsSort.entries, SetSortRef(viewModel)) {
                        when (it) {
                            AttachmentsSort.Name -> R.string.wikis_attachments_sort_name
                            AttachmentsSort.Size -> R.string.wikis_attachments_sort_size
                            AttachmentsSort.Date -> R.string.wikis_attachments_sort_date
                        }
                    }
                    if (wikiCtx.permissions.edit) {
                        IconButton(onClick = { filePicker.launch("*/*") }) { Icon(Icons.Default.Upload, stringResource(R.string.wikis_attachments_upload)) }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = SetSearchQueryRef(viewModel),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text(stringResource(R.string.wikis_attachments_search_placeholder)) },
                singleLine = true,
                trailingIcon = {
                    if (state.searchQuery.isNotEmpty()) {
                        IconButton(onClick = ClearSearchRef(viewModel)) { Icon(Icons.Default.Clear, stringResource(R.string.wikis_attachments_search_clear)) }
                    }
                },
            )
            // The error is checked first, so a failed load shows its message and retry rather than
            // a spinner; the content is drawn only when neither case applies.
            when {
                state.error != null -> ErrorState(userMessage(state.error), LoadAttachmentsRef(viewModel))
                state.isLoading -> LoadingState()
                else -> AttachmentsScreenContent(viewModel, wikiCtx, filePicker, stateDelegate).invoke()
            }
        }
    }
}

@Composable
private fun <T> ChoiceMenu(icon: androidx.compose.ui.graphics.vector.ImageVector, label: Int, choices: List<T>, onChoose: (T) -> Unit, labelOf: (T) -> Int) {
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) { Icon(icon, stringResource(label)) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            choices.forEach {
                DropdownMenuItem(text = { Text(stringResource(labelOf(it))) }, onClick = {
                    open = false
                    onChoose(it)
                })
            }
        }
    }
}

/** The attachments as the state shows them, the upload under way, the image viewer and the delete question. */
@Composable
fun AttachmentsBody(
    state: AttachmentsUiState,
    baseURL: String,
    getToken: () -> String,
    onPickFile: () -> Unit,
    onRename: (Attachment, String) -> Unit,
    onRequestDelete: (Attachment?) -> Unit,
    onDelete: (Attachment) -> Unit,
    onDownload: (Context, Attachment) -> Unit,
    onClose: () -> Unit,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    Column {
        // The banner shows whenever a transfer exists: a spinner while the upload runs, and retry
        // and close buttons once it has failed.
        state.transfer?.let { transfer ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(if (transfer.failed) R.string.wikis_attachments_upload_failed else R.string.wikis_attachments_uploading),
                    Modifier.weight(1f),
                )
                if (transfer.failed) {
                    TextButton(onClick = onRetry) { Text(stringResource(org.telvara.android.R.string.common_retry)) }
                    TextButton(onClick = onCancel) { Text(stringResource(org.telvara.android.R.string.common_close)) }
                } else {
                    CircularProgressIndicator(Modifier.size(20.dp))
                }
            }
        }
        // visible filters and sorts anew on each read, so it is read once here, and the same list
        // serves the empty check and the items.
        val items = state.visible
        when {
            // With no attachments at all, the empty state offers an upload button. This case comes
            // before the no-results check, so an empty wiki is never shown as a search with no
            // matches.
            state.attachments.isEmpty() -> EmptyState(
                Icons.Default.AttachFile,
                stringResource(R.string.wikis_attachments_empty_title),
                stringResource(R.string.wikis_attachments_empty_description),
            ) { Button(onClick = onPickFile) { Text(stringResource(R.string.wikis_attachments_upload)) } }
            // Reached when attachments exist but the filter or search removes all of them; for
            // example, the Images filter on a wiki that holds only PDFs.
            items.isEmpty() -> EmptyState(
                Icons.Default.AttachFile,
                stringResource(R.string.wikis_attachments_no_results_title),
                stringResource(R.string.wikis_attachments_no_results_description),
            )
            // Adaptive cells fit as many columns of at least 140dp as the width allows; for
            // example, a 360dp-wide screen loses 16dp to padding and gets 2 columns.
            state.viewMode == AttachmentsViewMode.Grid -> LazyVerticalGrid(GridCells.Adaptive(140.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(8.dp)) {
                // Items are keyed by attachment id, so an item keeps its identity when filtering
                // or sorting moves it; getToken is called again for every item composed.
                items(items.size, key = { items[it].id }) {
                    AttachmentGridItemContent(items, baseURL, state.deletingId, onSelect, context, getToken(), onRequestDelete).invoke(this, it)
                }
            }
            else -> LazyColumn {
                items(items.size, key = AttachmentListKey({ it.id }, items), contentType = AttachmentListContentType(AttachmentListNoContentType, items)) {
                    AttachmentListItemContent(items, baseURL, state.deletingId, onSelect, context, getToken(), onRequestDelete).invoke(this, it)
                }
            }
        }
    }
    // The viewer stays open while selected finds the chosen id in the list, so it closes by itself
    // once that attachment is gone. Its delete button is wired to onRequestDelete, so deleting
    // from the viewer still asks for confirmation first.
    state.selected?.let { ImageViewer(it, baseURL, onRename, { a -> onDownload(context, a) }, onRequestDelete, onClose) }
    // Confirming deletes the attachment; dismissing passes null, which withdraws the question
    // without deleting.
    state.pendingDelete?.let {
        ConfirmDialog(
            title = stringResource(R.string.wikis_attachments_delete_confirm_title),
            message = stringResource(R.string.wikis_attachments_delete_confirm_message, it.name),
            confirmLabel = stringResource(R.string.wikis_attachments_delete),
            onConfirm = { onDelete(it) },
            onDismiss = { onRequestDelete(null) },
            destructive = true,
        )
    }
}

/** An image of the wiki full width, with its name to rename, a download and a delete. */
@Composable
private fun ImageViewer(
    attachment: Attachment,
    baseURL: String,
    onRename: (Attachment, String) -> Unit,
    onDownload: (Attachment) -> Unit,
    onDelete: (Attachment) -> Unit,
    onClose: () -> Unit,
) {
    // The field is remembered per attachment object. After a rename the list holds a new
    // Attachment, so the key changes, the field starts over from the new name, and the rename
    // button is disabled again.
    var name by remember(attachment) { mutableStateOf(attachment.name) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(attachment.name) },
        text = {
            Column {
                // baseURL is joined without adding a slash, so it must end with one for the path
                // to read ".../attachments/<id>".
                AsyncImage("${baseURL}attachments/${attachment.id}", attachment.name, Modifier.fillMaxWidth().height(240.dp))
                OutlinedTextField(name, { name = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            Row {
                // Enabled only for a non-blank name that differs from the current one, the same
                // check renameFile repeats before sending.
                TextButton(onClick = { onRename(attachment, name) }, enabled = name.isNotBlank() && name != attachment.name) {
                    Text(stringResource(R.string.wikis_page_action_rename))
                }
                TextButton(onClick = { onDownload(attachment) }) { Text(stringResource(R.string.wikis_attachments_download)) }
                TextButton(onClick = { onDelete(attachment) }) { Text(stringResource(R.string.wikis_attachments_delete)) }
            }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(stringResource(org.telvara.android.R.string.common_close)) } },
    )
}

@Composable
fun AttachmentGridCell(attachment: Attachment, baseURL: String, isDeleting: Boolean, onOpen: () -> Unit, onDelete: () -> Unit) {
    // The whole card opens the attachment, while the delete button inside it handles its own
    // clicks.
    Card(onClick = onOpen, modifier = Modifier.padding(4.dp)) {
        Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) {
            // Only content types that start with "image/" get a thumbnail; all others show a
            // generic file icon in the same box.
            if (isImage(attachment.type)) {
                AsyncImage("${baseURL}attachments/${attachment.id}", attachment.name, Modifier.fillMaxWidth().height(96.dp))
            } else {
                Icon(Icons.AutoMirrored.Filled.InsertDriveFile, null, Modifier.size(40.dp))
            }
        }
        Row(Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Long names are cut to one line with an ellipsis, so all cells keep the same height.
            Text(attachment.name, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            DeleteButton(isDeleting, onDelete)
        }
    }
}

@Composable
fun AttachmentListRow(attachment: Attachment, baseURL: String, isDeleting: Boolean, onOpen: () -> Unit, onDelete: () -> Unit) {
    val context = LocalContext.current
    ListItem(
        headlineContent = { Text(attachment.name) },
        supportingContent = { Text("${attachment.type} · ${Formatter.formatShortFileSize(context, attachment.size)}") },
        leadingContent = {
            if (isImage(attachment.type)) {
                AsyncImage("${baseURL}attachments/${attachment.id}", null, Modifier.size(40.dp))
            } else {
                Icon(Icons.AutoMirrored.Filled.InsertDriveFile, null)
            }
        },
        trailingContent = { DeleteButton(isDeleting, onDelete) },
        modifier = Modifier.clickable(onClick = onOpen),
    )
}

@Composable
private fun DeleteButton(isDeleting: Boolean, onDelete: () -> Unit) {
    // While this attachment is being deleted, a spinner replaces the button, so the deletion
    // cannot be started twice from it.
    if (isDeleting) {
        CircularProgressIndicator(Modifier.size(20.dp))
    } else {
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, stringResource(R.string.wikis_attachments_delete)) }
    }
}

/**
 * A case-sensitive prefix test: "image/png" counts as an image, while "application/pdf",
 * "IMAGE/PNG" and an empty type do not.
 */
fun isImage(contentType: String): Boolean = contentType.startsWith("image/")

/** Hands the file to the download manager, which fetches it with the app's token and tells the user when it is done. */
fun startAttachmentDownload(context: Context, url: String, filename: String, contentType: String, token: String) {
    // The download manager fetches the URL itself, outside the app's HTTP client, which is why the
    // token has to be passed as a header here.
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle(filename)
        .setMimeType(contentType)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    // An empty token sends no Authorization header at all rather than an empty Bearer value.
    if (token.isNotEmpty()) request.addRequestHeader("Authorization", "Bearer $token")
    // If the system has no download manager, the request is dropped without notice; the id that
    // enqueue returns is not kept.
    context.getSystemService(DownloadManager::class.java)?.enqueue(request)
}
