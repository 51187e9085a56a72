/*
 * Mirrors PreferencesManager's values into [uiState] and forwards the load and every change to it.
 * Writes never touch values directly: the collector started in init picks up whatever the manager
 * emits. save only records whether the call failed.
 */
package org.telvara.settings.ui.display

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
import org.telvara.android.i18n.PreferencesManager
import javax.inject.Inject

/**
 * error holds the last failure of a load or set, and the next success clears it.
 */
data class DisplayUiState(val values: Map<String, String> = emptyMap(), val error: MochiError? = null)

/** Display preferences; a change is saved on the server and the app's formatting follows it. */
@HiltViewModel
class DisplayViewModel @Inject constructor(private val preferences: PreferencesManager) : ViewModel() {
    private val _uiState = MutableStateFlow(DisplayUiState())
    val uiState: StateFlow<DisplayUiState> = _uiState.asStateFlow()

    init {
        // Launched before the load, so values from the initial load reach the state. The collector
        // runs until the view model is cleared.
        viewModelScope.launch { preferences.values.collect { v -> _uiState.update { it.copy(values = v) } } }
        save { preferences.load() }
    }

    fun set(key: String, value: String) = save { preferences.set(key, value) }

    private fun save(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                // A success clears any error left by an earlier failure. The values themselves
                // arrive through the collector, not here.
                _uiState.update { it.copy(error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
