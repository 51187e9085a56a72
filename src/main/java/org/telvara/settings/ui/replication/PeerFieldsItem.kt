package org.telvara.settings.ui.replication

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.settings.R
import org.telvara.settings.ui.hyphenateFingerprint

private class PeerFieldsItem(
    private val context: Context,
    private val state: State<ReplicationUiState>,
    private val viewModel: ReplicationViewModel,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        it: LazyItemScope,
    ) {
        AccountFieldRow(
            label = stringResource(R.string.replication_server_peer_id_label),
            value = state.value.serverPeerId,
            onCopy = { reportPeerCopied(context, viewModel, state) },
            monospace = true,
        )
        // A blank fingerprint hides its whole row instead of showing an empty value; the peer id
        // row always shows.
        if (state.value.serverFingerprint.isNotBlank()) {
            AccountFieldRow(
                label = stringResource(R.string.account_identity_fingerprint),
                value = state.value.serverFingerprint.hyphenateFingerprint(),
                onCopy = { reportFingerprintCopied(context, viewModel, state) },
                monospace = true,
            )
        }
        // 16dp gap after the last row, whether or not the fingerprint row was drawn.
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Reads state on each click, so the current peer id is copied.
     */
    private fun reportPeerCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        viewModel.reportCopied(copyToClipboard(context, "peer", state.value.serverPeerId))
    }

    /**
     * Copies the hyphenated text shown in the row, not the raw stored fingerprint.
     */
    private fun reportFingerprintCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        viewModel.reportCopied(
            copyToClipboard(
                context,
                "fingerprint",
                state.value.serverFingerprint.hyphenateFingerprint(),
            ),
        )
    }
}
