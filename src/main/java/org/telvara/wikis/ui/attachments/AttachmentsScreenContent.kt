/*
 * Reads the current attachments state and hands it, with the wiki base URL and view-model
 * callbacks, to AttachmentsBody; user actions flow back to AttachmentsViewModel, except file
 * picking, which goes to the launcher.
 */
package org.telvara.wikis.ui.attachments

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import org.telvara.wikis.ui.components.WikiContextValue

/**
 * AttachmentsScreenContent.
 *
 * State is hoisted into [AttachmentsViewModel]; this class only wires its callbacks into
 * [AttachmentsBody]. No composition locals.
 */
internal class AttachmentsScreenContent(
    private val viewModel: AttachmentsViewModel,
    private val wikiCtx: WikiContextValue,
    private val filePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val stateDelegate: State<AttachmentsUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading the State through the delegate inside this composable makes invoke recompose
        // whenever a new AttachmentsUiState is published.
        val state by stateDelegate
        val baseURL = wikiCtx.baseURL
        // A function reference, so the token is read from the view model each time AttachmentsBody
        // calls it, not once per composition.
        val getToken = viewModel::token

        AttachmentsBody(
            state = state,
            baseURL = baseURL,
            getToken = getToken,
            onPickFile = { filePicker.launch("*/*") },
            onRequestDelete = viewModel::requestDelete,
            onRename = viewModel::renameFile,
            onDelete = viewModel::deleteFile,
            onDownload = viewModel::downloadFile,
            onClose = viewModel::closePreview,
            onSelect = viewModel::selectFile,
            onRetry = viewModel::retryTransfer,
            onCancel = viewModel::dismissTransfer,
        )
    }
}
