/*
 * Holds the token list and a one-time secret, reloading the list after each change through change,
 * which runs a step and then refetches. Creation goes through the step-up gate and uses the token
 * it supplies. The gate reports its errors into the same error field.
 */
package org.telvara.settings.ui.tokens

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
import org.telvara.settings.api.ApiToken
import org.telvara.settings.api.TokensApi
import org.telvara.settings.ui.StepUpGate
import org.telvara.settings.ui.login.SettingsStepUpClient
import javax.inject.Inject

data class TokensUiState(
    val tokens: List<ApiToken> = emptyList(),
    val error: MochiError? = null,
    /** A new token's secret, shown once. */
    val secret: String? = null,
)

/** API tokens: create one (behind step-up; its secret is shown once), delete one. */
@HiltViewModel
class TokensViewModel @Inject constructor(
    private val api: TokensApi,
    val stepUpClient: SettingsStepUpClient,
) : ViewModel() {
    private val _uiState = MutableStateFlow(TokensUiState())
    val uiState: StateFlow<TokensUiState> = _uiState.asStateFlow()
    val stepUp = StepUpGate(viewModelScope) { e -> _uiState.update { it.copy(error = e) } }

    init {
        // An empty block makes change a plain first load.
        change {}
    }

    /** [scopes] comma-separated; [expiresDays] 0 or blank for a token that never expires. */
    fun create(name: String, scopes: String, expiresDays: String) = stepUp.ask { token ->
        val created = api.create(mapOf("name" to name, "scopes" to scopes, "expires" to expiresDays.ifBlank { "0" }), token)
        // The secret is stored before the reload, so it appears even if the list refetch fails.
        _uiState.update { it.copy(secret = created.secret) }
        change {}
    }

    fun secretShown() = _uiState.update { it.copy(secret = null) }

    /**
     * Delete and refresh share one coroutine, so the list is refetched only after the deletion
     * succeeds.
     */
    fun delete(id: String) = change { api.delete(id) }

    /**
     * If block throws, the list is not refetched and error is set. A full success clears error.
     */
    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                val tokens = api.list().tokens
                _uiState.update { it.copy(tokens = tokens, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
