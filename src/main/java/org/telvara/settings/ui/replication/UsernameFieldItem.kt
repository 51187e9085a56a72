package org.telvara.settings.ui.replication

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.settings.R

private class UsernameFieldItem(
    private val context: Context,
    private val state: State<ReplicationUiState>,
    private val viewModel: ReplicationViewModel,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        it: LazyItemScope,
    ) {
        // monospace stays false for the username, unlike the peer id and fingerprint rows.
        AccountFieldRow(
            label = stringResource(R.string.replication_username_label),
            value = state.value.username,
            monospace = false,
            onCopy = { reportUsernameCopied(context, viewModel, state) },
        )
    }

    /**
     * Reads state.value on each click, so the latest username is copied; reportCopied receives
     * whether copyToClipboard succeeded.
     */
    private fun reportUsernameCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        viewModel.reportCopied(copyToClipboard(context, "username", state.value.username))
    }
}
