/*
 * Lists the sessions from SessionsApi and revokes them, publishing every result through one state
 * flow. Each action runs through change, which makes its call and then re-reads the whole list
 * from the server, so a success always shows the server's current list.
 */
package org.telvara.settings.ui.sessions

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
import org.telvara.settings.api.Session
import org.telvara.settings.api.SessionsApi
import javax.inject.Inject

data class SessionsUiState(val sessions: List<Session> = emptyList(), val error: MochiError? = null)

/** Where the user is signed in; revoking a session signs that device out. */
@HiltViewModel
class SessionsViewModel @Inject constructor(private val api: SessionsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(SessionsUiState())
    val uiState: StateFlow<SessionsUiState> = _uiState.asStateFlow()

    init {
        // An empty block makes the first change a plain load of the list.
        change {}
    }

    fun revoke(id: String) = change { api.revoke(id) }

    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                // A fresh state is built here, so a success also clears any earlier error.
                _uiState.value = SessionsUiState(api.list().sessions)
            } catch (e: Exception) {
                // On failure the old list stays and only the error is set. This includes a revoke
                // that succeeded but whose reload then failed.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
