package org.telvara.android.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.telvara.android.account.MochiAccount
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.AuthRepository
import org.telvara.android.auth.SessionManager
import org.telvara.android.i18n.LanguageRepository
import org.telvara.android.i18n.PreferencesManager
import org.telvara.android.i18n.ThemeSettings
import org.telvara.android.ui.theme.ThemeRepository
import javax.inject.Inject

/** Drives [AuthStage]: from the stored session to sign-in, the account choice, reactivation or a ready app. */
@HiltViewModel
class AppBootstrapViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    private val authRepository: AuthRepository,
    private val themeRepository: ThemeRepository,
    private val languageRepository: LanguageRepository,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    private val _stage = MutableStateFlow<AuthStage>(AuthStage.Booting)
    val stage: StateFlow<AuthStage> = _stage.asStateFlow()

    private val _error = MutableStateFlow<MochiError?>(null)
    val error: StateFlow<MochiError?> = _error.asStateFlow()

    private val _theme = MutableStateFlow(ThemeSettings())

    /** The user's theme, with the themes to choose from. */
    val theme: StateFlow<ThemeSettings> = _theme.asStateFlow()

    private var epoch = 0L
    private var offerAccounts = true

    init {
        viewModelScope.launch {
            sessionManager.data
                .map { it[SessionManager.KEY_BOUND_IDENTITY] != null && it[SessionManager.KEY_SESSION_COOKIE] != null }
                .distinctUntilChanged()
                .collect { signedIn -> if (signedIn) bootstrap() else signedOut() }
        }
    }

    private suspend fun signedOut() {
        val accounts = sessionManager.accounts.all()
        _stage.value = if (offerAccounts && accounts.isNotEmpty()) AuthStage.NeedsAccountChoice(accounts) else AuthStage.NeedsLogin
    }

    private suspend fun bootstrap() {
        // Signed in: the next sign-out offers the device's accounts again.
        offerAccounts = true
        _stage.value = AuthStage.Bootstrapping
        try {
            val purge = authRepository.account().purge
            if (purge != null) {
                _stage.value = AuthStage.NeedsReactivation(purge)
                return
            }
            authRepository.fetchTokens(APPS)
            _theme.value = themeRepository.load()
            preferencesManager.load()
            val localeChanged = languageRepository.load()
            _stage.value = AuthStage.Ready(++epoch, recreateForLocale = localeChanged)
        } catch (e: Exception) {
            // An ended session is already on its way back to sign-in; anything else leaves each app to show its own errors.
            if (e.toMochiError() !is MochiError.AuthenticationRequired) _stage.value = AuthStage.Ready(++epoch)
        }
    }

    /** Continues with a remembered account: its stored session if it has one, else sign-in on its server. */
    fun continueAs(account: MochiAccount.Snapshot) {
        viewModelScope.launch {
            sessionManager.setServerUrl(account.server)
            if (account.session == null) {
                _stage.value = AuthStage.NeedsLogin
                return@launch
            }
            sessionManager.saveSession(account.session)
            sessionManager.setBoundAccount(account.identity, account.server)
        }
    }

    fun signInDifferently() {
        offerAccounts = false
        _stage.value = AuthStage.NeedsLogin
    }

    fun reactivate() {
        viewModelScope.launch {
            try {
                _error.value = null
                authRepository.reactivate()
                bootstrap()
            } catch (e: Exception) {
                _error.value = e.toMochiError()
            }
        }
    }

    /** Chooses the user's theme; [org.telvara.android.ui.theme.MochiTheme] follows the colours it saves. */
    fun setTheme(id: String) = change { _theme.value = themeRepository.set(id) }

    /** Chooses the user's language; a change recreates the activity in it on the same page, its preferences reloaded. */
    fun setLanguage(language: String) = change {
        val changed = languageRepository.set(language)
        preferencesManager.load()
        if (changed) _stage.value = AuthStage.Ready(++epoch, recreateForLocale = true)
    }

    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                _error.value = null
                block()
            } catch (e: Exception) {
                _error.value = e.toMochiError()
            }
        }
    }

    fun signOut() {
        viewModelScope.launch { authRepository.logout() }
    }

    companion object {
        /** The apps whose tokens a session fetches at start. */
        val APPS = listOf(
            "chat", "chess", "crm", "feeds", "forums", "go", "market", "notifications",
            "people", "projects", "settings", "staff", "wikis", "words",
        )
    }
}
