/*
 * Closed set of two events, so a when over them needs no else branch.
 */
package org.telvara.settings.ui.replication

internal sealed class ReplicationEvent {
    data class Copied(val success: Boolean) : ReplicationEvent()
    data object Left : ReplicationEvent()
}
