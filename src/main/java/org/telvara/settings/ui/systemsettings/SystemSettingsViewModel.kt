/*
 * Keeps the server's settings list and sends set and reset requests. Every call, including the
 * first list, is answered with the full settings list, which replaces the state. A failed call
 * keeps the old list and only sets the error.
 */
package org.telvara.settings.ui.systemsettings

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
import org.telvara.settings.api.SystemSetting
import org.telvara.settings.api.SystemSettingsApi
import org.telvara.settings.api.SystemSettingsResponse
import javax.inject.Inject

data class SystemSettingsUiState(val settings: List<SystemSetting> = emptyList(), val error: MochiError? = null)

/** The server's settings, by section; each can be set or reset to its default. */
@HiltViewModel
class SystemSettingsViewModel @Inject constructor(private val api: SystemSettingsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(SystemSettingsUiState())
    val uiState: StateFlow<SystemSettingsUiState> = _uiState.asStateFlow()

    init {
        // The first load uses the same path as set and reset.
        change { api.list() }
    }

    /**
     * Name and value are sent as a map. The list from the reply is shown, rather than just the
     * edited value.
     */
    fun set(name: String, value: String) = change { api.set(mapOf("name" to name, "value" to value)) }

    fun reset(name: String) = change { api.reset(mapOf("name" to name)) }

    private fun change(block: suspend () -> SystemSettingsResponse) {
        viewModelScope.launch {
            try {
                // The new state has a null error, so a success clears any earlier failure.
                _uiState.value = SystemSettingsUiState(block().settings)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
