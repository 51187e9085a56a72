/*
 * Loads and changes this account's replication state through ReplicationApi and publishes it as
 * one state flow plus a channel of one-off events. Simple changes run through change(), which
 * makes the call and then reloads everything. Approving and leaving first obtain a step-up token
 * through StepUpGate. Errors from either path end up in the state's error.
 */
package org.telvara.settings.ui.replication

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
import org.telvara.settings.api.ReplicationApi
import org.telvara.settings.ui.StepUpGate
import org.telvara.settings.ui.login.SettingsStepUpClient
import javax.inject.Inject

/** The servers that hold a copy of this account, links waiting for approval, and leaving this server. */
@HiltViewModel
class ReplicationViewModel @Inject constructor(
    private val api: ReplicationApi,
    val stepUpClient: SettingsStepUpClient,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReplicationUiState())
    val uiState: StateFlow<ReplicationUiState> = _uiState.asStateFlow()
    /**
     * Buffered, so events sent while the screen is not collecting wait until it is; receiveAsFlow
     * hands each event to a single collector.
     */
    private val _events = Channel<ReplicationEvent>(Channel.BUFFERED)
    internal val events: Flow<ReplicationEvent> = _events.receiveAsFlow()
    /**
     * Errors reported by the gate are written into the same error field that change() uses.
     */
    val stepUp = StepUpGate(viewModelScope) { e -> _uiState.update { it.copy(error = e) } }

    init {
        // An empty block makes this a plain first load.
        change {}
    }

    fun approve(peer: String) = stepUp.ask { token ->
        api.approve(peer, token)
        // change launches its own coroutine, so the reload runs only after the approve call has
        // returned.
        change {}
    }

    fun deny(peer: String) = change { api.deny(peer) }

    fun remove(peer: String) = change { api.forget(peer) }

    fun leave() = stepUp.ask { token ->
        api.leave(token)
        // Sent only if api.leave returns without throwing.
        _events.send(ReplicationEvent.Left)
    }

    fun reportCopied(success: Boolean) {
        // trySend does not suspend, so a click handler can call it directly.
        _events.trySend(ReplicationEvent.Copied(success))
    }

    /**
     * If block throws, load is skipped. On success the whole state is replaced, which clears any
     * error; on failure the last lists stay.
     */
    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                val r = api.load()
                _uiState.value = ReplicationUiState(false, r.links, r.hosts, r.username, r.peer, r.fingerprint)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
