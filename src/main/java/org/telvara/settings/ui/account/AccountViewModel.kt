/*
 * Keeps the account screen's state in one StateFlow and makes its calls through AccountApi.
 * Loading, renaming and the directory switch all go through change, which swaps in the identity
 * the server returns. download holds the archive bytes until the screen saves them, and close
 * signs out before raising closed.
 */
package org.telvara.settings.ui.account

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
import org.telvara.android.auth.SessionManager
import org.telvara.settings.api.AccountApi
import org.telvara.settings.api.Identity
import org.telvara.settings.ui.login.SettingsStepUpClient
import javax.inject.Inject

data class AccountUiState(
    val identity: Identity = Identity(),
    val error: MochiError? = null,
    /** The last data archive downloaded, to be saved by the screen. */
    val archive: ByteArray? = null,
    val passphraseMissing: Boolean = false,
    val closed: Boolean = false,
)

/** The account's identity, its data download and closing it (behind step-up). */
@HiltViewModel
class AccountViewModel @Inject constructor(
    private val api: AccountApi,
    val stepUpClient: SettingsStepUpClient,
    private val sessionManager: SessionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AccountUiState())
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    init {
        // Loads the identity as soon as the view model is made; until the reply arrives, the state
        // holds the empty default.
        change { api.identity() }
    }

    fun rename(name: String) = change { api.rename(mapOf("name" to name.trim())) }

    fun setDirectory(listed: Boolean) = change { api.setDirectory(mapOf("directory" to listed)) }

    fun download(passphrase: String) {
        // A passphrase of only spaces counts as blank: it flags passphraseMissing and makes no
        // call.
        if (passphrase.isBlank()) return _uiState.update { it.copy(passphraseMissing = true) }
        viewModelScope.launch {
            try {
                // bytes() reads the whole reply body into memory before it is put in state.
                val bytes = api.export(mapOf("passphrase" to passphrase)).bytes()
                _uiState.update { it.copy(archive = bytes, passphraseMissing = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun archiveSaved() = _uiState.update { it.copy(archive = null) }

    /** Closes the account with a step-up [token], then signs out here. */
    fun close(token: String) {
        viewModelScope.launch {
            try {
                // Logout runs only after the server accepted the close, and closed is set last, so
                // the screen leaves after signing out. A failure leaves the session in place and
                // shows the error.
                api.close(token)
                sessionManager.logout()
                _uiState.update { it.copy(closed = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * On failure the last identity stays and only error changes; success also clears any earlier
     * error.
     */
    private fun change(block: suspend () -> Identity) {
        viewModelScope.launch {
            try {
                val identity = block()
                _uiState.update { it.copy(identity = identity, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
