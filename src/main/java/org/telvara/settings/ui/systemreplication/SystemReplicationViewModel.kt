/*
 * Loads the replication state and runs the pairing actions, reporting each outcome as a one-off
 * event next to the state flow. Approve and remove first go through the step-up gate, whose
 * callback receives a token; deny needs no token. Every action goes through act, which turns
 * success, or any exception, into exactly one event and then reloads everything from the server
 * whatever the result.
 */
package org.telvara.settings.ui.systemreplication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.settings.api.BootstrapEntry
import org.telvara.settings.api.SystemReplicationApi
import org.telvara.settings.ui.StepUpGate
import org.telvara.settings.ui.login.SettingsStepUpClient
import javax.inject.Inject

/**
 * There is one event per action, each carrying whether it succeeded, so the screen can choose a
 * success or a failure message.
 */
sealed class SystemReplicationEvent {
    data class JoinApproved(val success: Boolean) : SystemReplicationEvent()
    data class JoinDenied(val success: Boolean) : SystemReplicationEvent()
    data class PairRemoved(val success: Boolean) : SystemReplicationEvent()
    data class PeerCopied(val success: Boolean) : SystemReplicationEvent()
    data class AddressCopied(val success: Boolean) : SystemReplicationEvent()
}

/** "synced" once this server holds all of [peer]'s data, "syncing" while it copies, null if it copies nothing from it. */
fun pairMemberSyncStatus(peer: String, bootstrap: List<BootstrapEntry>): String? =
    bootstrap.firstOrNull { it.peer == peer }?.let { if (it.done) "synced" else "syncing" }

/** This server, its addresses, the servers paired with it and their sync, and servers asking to join. */
@HiltViewModel
class SystemReplicationViewModel @Inject constructor(
    private val api: SystemReplicationApi,
    val stepUpClient: SettingsStepUpClient,
) : ViewModel() {
    private val _uiState = MutableStateFlow(SystemReplicationUiState())
    val uiState: StateFlow<SystemReplicationUiState> = _uiState.asStateFlow()
    /**
     * The channel is buffered, so events sent while nothing is collecting wait until collection
     * resumes. receiveAsFlow delivers each event to a single collector only.
     */
    private val _events = Channel<SystemReplicationEvent>(Channel.BUFFERED)
    val events: Flow<SystemReplicationEvent> = _events.receiveAsFlow()
    /**
     * Step-up failures land in the same error field as load failures.
     */
    val stepUp = StepUpGate(viewModelScope) { e -> _uiState.update { it.copy(error = e) } }

    init {
        load()
    }

    /**
     * The token from stepUp.ask goes into the approval call.
     */
    fun approveJoin(peer: String) = stepUp.ask { token -> act(SystemReplicationEvent::JoinApproved) { api.approveJoin(peer, token) } }

    fun denyJoin(peer: String) {
        viewModelScope.launch { act(SystemReplicationEvent::JoinDenied) { api.denyJoin(peer) } }
    }

    fun removePair(peer: String) = stepUp.ask { token -> act(SystemReplicationEvent::PairRemoved) { api.removePair(peer, token) } }

    fun reportAddressCopied(success: Boolean) {
        // trySend never suspends; if the buffer is full, this event is dropped.
        _events.trySend(SystemReplicationEvent.AddressCopied(success))
    }

    fun reportPeerCopied(success: Boolean) {
        _events.trySend(SystemReplicationEvent.PeerCopied(success))
    }

    /**
     * If approveJoin's call fails, for example, act sends JoinApproved(false) and still reloads,
     * so the page shows the server's current pairs and joins.
     */
    private suspend fun act(event: (Boolean) -> SystemReplicationEvent, block: suspend () -> Unit) {
        val ok = try {
            block()
            true
        } catch (e: Exception) {
            false
        }
        _events.send(event(ok))
        load()
    }

    private fun load() {
        viewModelScope.launch {
            try {
                val r = api.load()
                // A successful load replaces the whole state with one built from the response, so
                // nothing from the earlier state carries over.
                _uiState.value = SystemReplicationUiState(false, r.peer, r.fingerprint, r.addresses, r.pair, r.joins, r.bootstrap)
            } catch (e: Exception) {
                // A failed load keeps the previous data and only turns loading off and sets the
                // error.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
