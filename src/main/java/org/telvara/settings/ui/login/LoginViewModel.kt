/*
 * Holds the account's sign-in settings and runs each AccountApi call in the view model's scope.
 * Calls that return the new LoginMethods go through change(), which stores them; run() wraps each
 * server action, clearing error first and turning any Exception into a MochiError. Some state
 * lasts only a short time: totpSetup until a code verifies, and recoveryCodes and oauthUrl until
 * the screen reports them handled through recoveryShown() and oauthOpened(). Returns from an OAuth
 * link arrive through SessionManager and are handled in init.
 */
package org.telvara.settings.ui.login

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
import org.telvara.android.auth.AuthRepository
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.auth.SessionManager
import org.telvara.settings.api.AccountApi
import org.telvara.settings.api.LoginMethods
import org.telvara.settings.api.TotpSetup
import javax.inject.Inject

data class LoginUiState(
    val methods: LoginMethods = LoginMethods(),
    val error: MochiError? = null,
    val totpSetup: TotpSetup? = null,
    val recoveryCodes: List<String>? = null,
    /** A provider's page to open in the browser, where the user approves a link. */
    val oauthUrl: String? = null,
)

/** How the user signs in: each method's state, TOTP, passkeys, linked OAuth providers, recovery codes. */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val api: AccountApi,
    private val passkeyManager: PasskeyManager,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    val stepUp: SettingsStepUpClient,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    init {
        change { api.methods() }
        // The provider's return (mochi://oauth/link): reload the linked accounts, or show why the link failed.
        viewModelScope.launch {
            sessionManager.oauthLinkReturn.collect { (provider, error) ->
                if (provider == null && error == null) return@collect
                sessionManager.clearOAuthLinkReturn()
                if (error != null) _uiState.update { it.copy(error = MochiError.RequestFailed(error)) } else change { api.methods() }
            }
        }
    }

    fun setMethodState(method: String, state: String) = change { api.setMethod(mapOf("method" to method, "state" to state)) }

    fun beginTotpSetup() = run { _uiState.update { it.copy(totpSetup = api.totpBegin()) } }

    /**
     * totpSetup is cleared only after totpVerify returns; a wrong code throws first, so the setup
     * and its code field stay up with the error.
     */
    fun verifyTotp(code: String) = change {
        api.totpVerify(mapOf("code" to code)).also { _uiState.update { it.copy(totpSetup = null) } }
    }

    fun disableTotp() = change { api.totpDisable() }

    fun registerPasskey(name: String) = change {
        // The server's begin response goes to PasskeyManager, whose register result is stored as
        // the new methods.
        passkeyManager.register(api.passkeyBegin(mapOf("name" to name)))
    }

    fun renamePasskey(old: String, new: String) = change { api.passkeyRename(mapOf("name" to old, "new" to new)) }

    fun deletePasskey(name: String) = change { api.passkeyDelete(mapOf("name" to name)) }

    /**
     * The screen opens the stored URL and then calls oauthOpened(), so the next link, even one to
     * the same URL, changes the state again.
     */
    fun linkOAuth(provider: String) = run { _uiState.update { it.copy(oauthUrl = api.oauthLink(mapOf("provider" to provider)).url) } }

    fun oauthOpened() = _uiState.update { it.copy(oauthUrl = null) }

    fun unlinkOAuth(provider: String) = change { api.oauthUnlink(mapOf("provider" to provider)) }

    fun generateRecovery() = run {
        // The new codes and the reloaded methods are set together, in one update after both calls
        // return.
        val codes = api.recoveryGenerate().codes
        _uiState.update { it.copy(recoveryCodes = codes, methods = api.methods()) }
    }

    fun recoveryShown() = _uiState.update { it.copy(recoveryCodes = null) }

    private fun change(block: suspend () -> LoginMethods) = run {
        val methods = block()
        _uiState.update { it.copy(methods = methods) }
    }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                // Cleared first, so an old failure does not stay on screen while the next action
                // runs.
                _uiState.update { it.copy(error = null) }
                block()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
