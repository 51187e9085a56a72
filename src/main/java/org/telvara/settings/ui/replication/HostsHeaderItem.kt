package org.telvara.settings.ui.replication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.settings.R

private class HostsHeaderItem(
    private val state: State<ReplicationUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        it: LazyItemScope,
    ) {
        // With no hosts the subtitle is null and only the title shows; one host is enough to add
        // it.
        SectionHeader(
            title = stringResource(R.string.replication_hosts_title),
            subtitle =
                if (state.value.hosts.isEmpty()) {
                    null
                } else {
                    stringResource(R.string.replication_hosts_subtitle)
                },
        )
    }
}
