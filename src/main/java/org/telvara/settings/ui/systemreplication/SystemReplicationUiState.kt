/*
 * Holds the screen state for system replication. Its defaults describe a loading state with blank
 * peer text, empty lists and no error.
 */
package org.telvara.settings.ui.systemreplication

import org.telvara.android.api.MochiError
import org.telvara.settings.api.BootstrapEntry
import org.telvara.settings.api.PairMember
import org.telvara.settings.api.PendingJoin

data class SystemReplicationUiState(
    val isLoading: Boolean = true,
    val peer: String = "",
    val fingerprint: String = "",
    val addresses: List<String> = emptyList(),
    val pair: List<PairMember> = emptyList(),
    val joins: List<PendingJoin> = emptyList(),
    val bootstrap: List<BootstrapEntry> = emptyList(),
    val error: MochiError? = null,
)
