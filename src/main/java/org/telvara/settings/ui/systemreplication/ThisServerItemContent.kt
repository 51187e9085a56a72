/*
 * Renders the local server row from the UI state's peer and fingerprint, with a copy action that
 * reports the clipboard result to the view model.
 */
package org.telvara.settings.ui.systemreplication

import android.content.Context
import org.telvara.settings.ui.copyToClipboard
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class ThisServerItemContent(
    private val context: Context,
    private val state: State<SystemReplicationUiState>,
    private val viewModel: SystemReplicationViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val peer = state.value.peer
        val fingerprint = state.value.fingerprint
        // The lambda reads state.value.peer only when clicked, so it copies the latest peer
        // without being rebuilt.
        val onCopy = remember(context, state, viewModel) {
            { viewModel.reportPeerCopied(copyToClipboard(context, "peer", state.value.peer)) }
        }
        ThisServerRow(peer = peer, fingerprint = fingerprint, onCopy = onCopy)
    }
}
