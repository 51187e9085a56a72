package org.telvara.staff.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ws.StaffEventsBus
import javax.inject.Inject

/** The signed-in user's staff role; [isLoading] until the server has said, null role = not staff. */
data class StaffLayoutUiState(val isLoading: Boolean = true, val role: String? = null, val error: MochiError? = null)

@HiltViewModel
class StaffLayoutViewModel @Inject constructor(
    private val repository: StaffRepository,
    private val eventsBus: StaffEventsBus,
) : ViewModel() {
    private val _state = MutableStateFlow(StaffLayoutUiState())
    val state: StateFlow<StaffLayoutUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.value = try {
                StaffLayoutUiState(isLoading = false, role = repository.role())
            } catch (e: Exception) {
                StaffLayoutUiState(isLoading = false, error = e.toMochiError())
            }
        }
    }

    /** Feeds the staff events of the live socket into the bus while the staff app is open. */
    fun listen(socket: MochiWebSocket) {
        socket.connect()
        viewModelScope.launch { socket.events.collect(eventsBus::ingest) }
    }
}
