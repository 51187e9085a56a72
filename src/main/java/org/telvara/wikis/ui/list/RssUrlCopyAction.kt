package org.telvara.wikis.ui.list

import android.content.Context
import androidx.compose.material3.SnackbarHostState

/**
 * Handles a click on one of the RSS submenu items. Fetches the RSS URL via the viewModel,
 * copies it to the clipboard, and surfaces success/failure in the snackbar.
 */
internal class RssUrlCopyAction(
    private val viewModel: WikiListViewModel,
    private val mode: String,
    private val context: Context,
    private val clipboardLabel: String,
    private val snackbarHostState: SnackbarHostState,
    private val rssCopiedMessage: String,
    private val rssFailedMessage: String,
) {
    /**
     * Call from a coroutine: it suspends on makeRssUrl and again while the snackbar shows. On
     * failure nothing is copied and only rssFailedMessage appears.
     */
    suspend fun run() {
        val result = viewModel.makeRssUrl(mode)
        if (result.isSuccess) {
            // Cannot throw here because isSuccess was checked above.
            val url = result.getOrThrow()
            copyToClipboard(context, clipboardLabel, url)
            snackbarHostState.showSnackbar(rssCopiedMessage)
        } else {
            snackbarHostState.showSnackbar(rssFailedMessage)
        }
    }
}
