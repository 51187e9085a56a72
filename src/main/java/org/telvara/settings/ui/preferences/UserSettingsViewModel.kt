/*
 * Mirrors the preferences held by PreferencesManager into a state flow and writes changes back
 * through it. Values reach the screen only through the manager's values flow. load() and set() run
 * through save(), which records only whether they succeeded.
 */
package org.telvara.settings.ui.preferences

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

data class UserSettingsUiState(val values: Map<String, String> = emptyMap(), val error: MochiError? = null)

/** The user's preferences as the server keeps them; a change is saved and applied at once. */
@HiltViewModel
class UserSettingsViewModel @Inject constructor(private val preferences: PreferencesManager) : ViewModel() {
    private val _uiState = MutableStateFlow(UserSettingsUiState())
    val uiState: StateFlow<UserSettingsUiState> = _uiState.asStateFlow()

    init {
        // The collector is launched before load() is called, so values published by the manager
        // update the state.
        viewModelScope.launch { preferences.values.collect { v -> _uiState.update { it.copy(values = v) } } }
        save { preferences.load() }
    }

    fun set(key: String, value: String) = save { preferences.set(key, value) }

    /**
     * Success clears any earlier error; failure sets it and leaves values as they were.
     */
    private fun save(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                _uiState.update { it.copy(error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
