/*
 * Keeps the domains page's data in [uiState] and funnels every operation through change. change
 * calls one endpoint and then replaces the state with a fresh api.list(). The initial load is just
 * change with an empty block. A failure keeps the last data and sets error; a successful reload
 * drops that error because the state is rebuilt.
 */
package org.telvara.settings.ui.domains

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
import org.telvara.settings.api.DomainsApi
import org.telvara.settings.api.DomainsResponse
import javax.inject.Inject

data class DomainsUiState(val data: DomainsResponse = DomainsResponse(), val error: MochiError? = null)

/** The user's domains (verified by a DNS record), the paths delegated to other users, and routes. */
@HiltViewModel
class DomainsViewModel @Inject constructor(private val api: DomainsApi) : ViewModel() {
    private val _uiState = MutableStateFlow(DomainsUiState())
    val uiState: StateFlow<DomainsUiState> = _uiState.asStateFlow()

    init {
        // An empty block makes change do only the reload, which loads the lists on creation.
        change {}
    }

    fun add(domain: String) = change { api.add(mapOf("domain" to domain)) }

    fun verify(domain: String) = change { api.verify(domain) }

    fun delete(domain: String) = change { api.delete(domain) }

    fun delegate(domain: String, path: String, owner: String) =
        change { api.delegate(domain, mapOf("path" to path, "owner" to owner)) }

    fun deleteDelegation(id: String) = change { api.deleteDelegation(id) }

    fun addRoute(domain: String, path: String, method: String, target: String) =
        change { api.addRoute(domain, mapOf("path" to path, "method" to method, "target" to target)) }

    fun deleteRoute(id: String) = change { api.deleteRoute(id) }

    /** Runs [block], then shows the server's lists afresh. */
    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                // Builds a new state with error left null, so a success clears any earlier error.
                _uiState.value = DomainsUiState(api.list())
            } catch (e: Exception) {
                // A failed action skips the reload, so the lists on screen stay as they were.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
