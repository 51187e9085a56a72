/*
 * Fetches the server status and starts updates. Both refresh and installUpdate go through load,
 * which swaps in a new state built from the returned status.
 */
package org.telvara.settings.ui.systemstatus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.settings.api.SystemStatus
import org.telvara.settings.api.SystemStatusApi
import javax.inject.Inject

data class SystemStatusUiState(val status: SystemStatus? = null, val installing: Boolean = false, val error: MochiError? = null)

/** The server's version, uptime and counts, and the update it offers. */
@HiltViewModel
class SystemStatusViewModel @Inject constructor(private val api: SystemStatusApi) : ViewModel() {
    private val _uiState = MutableStateFlow(SystemStatusUiState())
    val uiState: StateFlow<SystemStatusUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() = load { api.status() }

    fun installUpdate() {
        // Set before the call, so the install button stays disabled while the call runs.
        _uiState.update { it.copy(installing = true) }
        load { api.update() }
    }

    private fun load(block: suspend () -> SystemStatus) {
        viewModelScope.launch {
            try {
                // A new state leaves installing false and error null, so a finished install or a
                // refresh clears both.
                _uiState.value = SystemStatusUiState(block())
            } catch (e: Exception) {
                // On failure the last status stays shown and installing is turned off, so the
                // button can be used again.
                _uiState.update { it.copy(installing = false, error = e.toMochiError()) }
            }
        }
    }
}
