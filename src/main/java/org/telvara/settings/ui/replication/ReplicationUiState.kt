/*
 * Snapshot of the replication screen; the defaults start as loading, with empty lists, blank
 * strings and no error.
 */
package org.telvara.settings.ui.replication

import org.telvara.android.api.MochiError
import org.telvara.settings.api.ReplicationHost
import org.telvara.settings.api.ReplicationLink

data class ReplicationUiState(
    val isLoading: Boolean = true,
    val links: List<ReplicationLink> = emptyList(),
    val hosts: List<ReplicationHost> = emptyList(),
    val username: String = "",
    val serverPeerId: String = "",
    val serverFingerprint: String = "",
    val error: MochiError? = null,
)
