/*
 * Holds the connected-accounts screen state and runs every change against the server. On creation
 * it loads the account and provider lists once into [uiState]. Each public action goes through
 * act, which calls one endpoint, reloads the lists and sends a one-line outcome on [toasts]. A
 * failed first load sets error in the state, while a failed action only sends a message and leaves
 * the lists as they were.
 */
package org.telvara.settings.ui.accounts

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
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.settings.api.AccountProvider
import org.telvara.settings.api.ConnectedAccount
import org.telvara.settings.api.ConnectedAccountsApi
import javax.inject.Inject

/**
 * isLoading starts true so the first frame shows loading. Only the initial load in init sets it to
 * false, on success or on failure; act never touches it.
 */
data class ConnectedAccountsUiState(
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val accounts: List<ConnectedAccount> = emptyList(),
    val providers: List<AccountProvider> = emptyList(),
)

/** Outside accounts (AI services, mail, ...) the server uses for the user; outcomes arrive as [toasts]. */
@HiltViewModel
class ConnectedAccountsViewModel @Inject constructor(private val api: ConnectedAccountsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(ConnectedAccountsUiState())
    val uiState: StateFlow<ConnectedAccountsUiState> = _uiState.asStateFlow()
    /**
     * Buffered, so send in act suspends only once the buffer is full. receiveAsFlow hands each
     * message to a single collector once, so a toast is not replayed to a new collector.
     */
    private val _toasts = Channel<String>(Channel.BUFFERED)
    val toasts: Flow<String> = _toasts.receiveAsFlow()

    init {
        viewModelScope.launch {
            try {
                val r = api.list()
                // Replaces the whole state, clearing the loading flag and any error in one step.
                _uiState.value = ConnectedAccountsUiState(false, null, r.accounts, r.providers)
            } catch (e: Exception) {
                // Keeps the lists already present, which are still empty at this point, and
                // records the error.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * The type pair is added after the caller's fields, so a "type" key inside fields is
     * overwritten by [type].
     */
    fun add(type: String, fields: Map<String, String>) = act("Account added") { api.add(fields + ("type" to type)) }

    fun verify(acct: ConnectedAccount, code: String) = act("Account verified") { api.verify(acct.id, mapOf("code" to code)) }

    fun resend(acct: ConnectedAccount) = act("Code sent again") { api.resend(acct.id) }

    fun test(id: String) = act("Connection works") { api.test(id) }

    fun updateSettings(acct: ConnectedAccount, settings: Map<String, String>) = act("Settings saved") { api.settings(acct.id, settings) }

    fun setAiDefault(id: String) = act("Default for AI set") { api.setDefault(id, mapOf("feature" to "ai", "enabled" to "true")) }

    /**
     * enabled is sent as the text "true" or "false", and the toast wording follows the same flag.
     */
    fun toggleNotifyDefault(id: String, on: Boolean) =
        act(if (on) "Notifications go to this account" else "Notifications no longer go to this account") {
            api.setDefault(id, mapOf("feature" to "notify", "enabled" to on.toString()))
        }

    /** Stops using [acct] as the default for AI; the account itself stays. */
    fun removeAccountFeature(acct: ConnectedAccount) =
        act("No longer the default for AI") { api.setDefault(acct.id, mapOf("feature" to "ai", "enabled" to "false")) }

    fun reconnect(acct: ConnectedAccount) = act("Account reconnected") { api.reconnect(acct.id) }

    fun remove(acct: ConnectedAccount) = act("Account removed") { api.remove(acct.id) }

    /** Runs [block]; on success says [done] and shows the list afresh, else says why it failed. */
    private fun act(done: String, block: suspend () -> Any) {
        viewModelScope.launch {
            try {
                block()
                val r = api.list()
                // Clears error, so a successful action also hides an error left by the initial
                // load. isLoading is left as it is.
                _uiState.update { it.copy(error = null, accounts = r.accounts, providers = r.providers) }
                _toasts.send(done)
            } catch (e: Exception) {
                // A failure in block and a failure in the reload both land here. The lists keep
                // their last values and only a message is sent.
                _toasts.send(e.toMochiError().userMessage())
            }
        }
    }
}
