package org.telvara.crm.ui.settings

import androidx.lifecycle.SavedStateHandle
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
import org.telvara.android.model.AccessRule
import org.telvara.crm.repository.CrmsRepository
import javax.inject.Inject

data class CrmSettingsUiState(
    val name: String = "",
    val rules: List<AccessRule> = emptyList(),
    val error: MochiError? = null,
    val deleted: Boolean = false,
)

@HiltViewModel
class CrmSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: CrmsRepository,
) : ViewModel() {
    val crmId: String = savedStateHandle.get<String>("crmId").orEmpty()
    private val api = repository.api
    private val _uiState = MutableStateFlow(CrmSettingsUiState())
    val uiState: StateFlow<CrmSettingsUiState> = _uiState.asStateFlow()

    init {
        launch {
            val name = repository.info(crmId).crm.name
            val rules = api.access(crmId).rules
            _uiState.update { it.copy(name = name, rules = rules) }
        }
    }

    fun rename(name: String) = launch {
        val crm = api.rename(crmId, mapOf("name" to name)).crm
        _uiState.update { it.copy(name = crm.name) }
    }

    /** Grants [subject] (a user, or "+" for anyone signed in, "*" for anyone) the [operation] level. */
    fun setAccess(subject: String, operation: String) = launch {
        val rules = api.setAccess(crmId, mapOf("subject" to subject, "operation" to operation)).rules
        _uiState.update { it.copy(rules = rules) }
    }

    fun revoke(subject: String) = launch {
        val rules = api.revokeAccess(crmId, mapOf("subject" to subject)).rules
        _uiState.update { it.copy(rules = rules) }
    }

    fun delete() = launch {
        api.delete(crmId)
        _uiState.update { it.copy(deleted = true) }
    }

    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                repository.call(block)
                _uiState.update { it.copy(error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
