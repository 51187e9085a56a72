/*
 * Runs sign-in as a series of steps held in one AuthUiState flow: connect to a server, send and
 * verify an e-mail code, then MFA or identity creation until SignedIn. Network actions go through
 * run and attempt, which own the loading flag and the error text. next turns each verification
 * reply into the following step and keeps the reply's partial token for the MFA calls.
 */
package org.telvara.android.ui.auth

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.telvara.android.R
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.AuthRepository
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.auth.SessionManager
import org.telvara.android.auth.VerifyResponse
import javax.inject.Inject

enum class AuthStep { Server, Email, Code, Mfa, Identity, SignedIn }

data class AuthUiState(
    val step: AuthStep = AuthStep.Server,
    val serverUrl: String = "",
    val email: String = "",
    val oauthProviders: List<String> = emptyList(),
    /** MFA by a recovery code rather than the authenticator app. */
    val recovery: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    @StringRes val errorRes: Int? = null,
    /** A provider page to open for OAuth sign-in. */
    val oauthUrl: String? = null,
)

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    private val passkeyManager: PasskeyManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Partial-session token from the latest verification reply, sent back with the TOTP or
     * recovery code; next replaces it on every reply.
     */
    private var partial: String? = null

    init {
        // A server already stored is that of the account chosen to continue with: sign-in starts at its e-mail step.
        viewModelScope.launch { sessionManager.serverUrl()?.let { setServerUrl(it); connect() } }
        // A pair with neither code nor error is skipped. Any other pair is cleared from the
        // session manager before it is acted on, and a code is finished through attempt so loading
        // and errors show as in the other steps.
        viewModelScope.launch {
            sessionManager.oauthReturn.collect { (code, error) ->
                if (code == null && error == null) return@collect
                sessionManager.clearOAuthReturn()
                if (code != null) attempt { next(authRepository.finishOAuth(code)) } else _uiState.update { it.copy(error = error) }
            }
        }
    }

    fun setServerUrl(url: String) = _uiState.update { it.copy(serverUrl = url) }

    fun setEmail(email: String) = _uiState.update { it.copy(email = email) }

    fun connect() {
        val typed = _uiState.value.serverUrl.trim()
        val url = (if ("://" in typed) typed else "https://$typed").toHttpUrlOrNull()
            ?: return fail(R.string.error_enter_server_url)
        run {
            val providers = authRepository.connect(url.toString())
            _uiState.update { it.copy(step = AuthStep.Email, oauthProviders = providers) }
        }
    }

    fun sendCode() {
        // Trimming comes first, so an address of only spaces counts as empty; the trimmed value is
        // written back once the code is sent.
        val email = _uiState.value.email.trim()
        if (email.isEmpty()) return fail(R.string.error_enter_email)
        run {
            authRepository.sendCode(email)
            _uiState.update { it.copy(step = AuthStep.Code, email = email) }
        }
    }

    fun verifyCode(code: String) = run { next(authRepository.verifyCode(_uiState.value.email, code.trim())) }

    fun useRecoveryCode(recovery: Boolean) = _uiState.update { it.copy(recovery = recovery, error = null, errorRes = null) }

    fun verifyMfa(code: String) = run {
        val state = _uiState.value
        val partial = partial.orEmpty()
        next(
            if (state.recovery) {
                authRepository.verifyRecovery(partial, state.email, code.trim())
            } else {
                authRepository.verifyTotp(partial, state.email, code.trim())
            },
        )
    }

    fun createIdentity(name: String, private: Boolean) {
        if (name.isBlank()) return fail(R.string.error_enter_name)
        run { next(authRepository.createIdentity(name.trim(), private)) }
    }

    fun signInWithPasskey() = run { passkeyManager.signIn() }

    fun beginOAuth(provider: String) = run {
        val url = authRepository.beginOAuth(provider)
        _uiState.update { it.copy(oauthUrl = url) }
    }

    /**
     * The state keeps the URL until this clears it, so the same page is not opened again on a
     * later state emission.
     */
    fun oauthOpened() = _uiState.update { it.copy(oauthUrl = null) }

    fun backToSignIn() = _uiState.update { it.copy(step = AuthStep.Email, recovery = false, error = null, errorRes = null) }

    private fun next(response: VerifyResponse) {
        partial = response.partial
        // Order matters: a reply asking for MFA goes to Mfa even without an identity, and mfa null
        // counts as no MFA.
        val step = when {
            response.mfa == true -> AuthStep.Mfa
            !response.hasIdentity -> AuthStep.Identity
            else -> AuthStep.SignedIn
        }
        _uiState.update { it.copy(step = step) }
    }

    /**
     * Shows a local string resource and clears any server message, so only one error source is set
     * at a time.
     */
    private fun fail(@StringRes error: Int) = _uiState.update { it.copy(error = null, errorRes = error) }

    /**
     * Shadows the standard run: each call launches its own coroutine in the view model scope and
     * returns at once.
     */
    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch { attempt(block) }
    }

    private suspend fun attempt(block: suspend () -> Unit) {
        _uiState.update { it.copy(isLoading = true, error = null, errorRes = null) }
        try {
            block()
        } catch (e: Exception) {
            // Any exception becomes the user-facing text, and the step stays unchanged so the user
            // can retry.
            _uiState.update { it.copy(error = e.toMochiError().userMessage()) }
        } finally {
            // The loading flag is cleared whether the block succeeds or throws.
            _uiState.update { it.copy(isLoading = false) }
        }
    }
}
