package org.telvara.crm.ui.crmlist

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
import org.telvara.crm.model.Crm
import org.telvara.crm.repository.CrmsRepository
import javax.inject.Inject

data class CrmListUiState(
    val crm: List<Crm> = emptyList(),
    val isLoading: Boolean = false,
    val error: MochiError? = null,
    val searchQuery: String = "",
    val showSearch: Boolean = false,
)

@HiltViewModel
class CrmListViewModel @Inject constructor(
    private val repository: CrmsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CrmListUiState())
    val uiState: StateFlow<CrmListUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val crms = repository.list()
                _uiState.update { it.copy(crm = crms, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** The CRMs whose name holds the search query, ignoring case; all of them for a blank query. */
    fun filteredCrm(): List<Crm> {
        val state = _uiState.value
        val query = state.searchQuery.trim()
        if (query.isEmpty()) return state.crm
        return state.crm.filter { it.name.contains(query, ignoreCase = true) }
    }

    /** Closing the search also clears its query, so no hidden filter stays on. */
    fun toggleSearch() {
        _uiState.update { it.copy(showSearch = !it.showSearch, searchQuery = "") }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun unsubscribe(id: String) {
        viewModelScope.launch {
            try {
                repository.unsubscribe(id)
                _uiState.update { s -> s.copy(crm = s.crm.filter { it.id != id }) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
