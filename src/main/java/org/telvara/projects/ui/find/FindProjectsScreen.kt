/*
 * Drives the project search screen: a view model holds the query, results, recommended projects,
 * the project being subscribed to, and the last error. Recommended projects load once at creation.
 * Each keystroke cancels any pending search and starts a new one after a short pause. The screen
 * renders the search field, any error, the results and then the recommended list, all in one
 * LazyColumn whose keys come from each project's fingerprint or id. Subscribing marks the project
 * as busy, so its button is disabled until the call returns.
 */
package org.telvara.projects.ui.find

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.projects.R
import org.telvara.projects.model.Project
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

/** subscribingId is the fingerprint (else id) of the project being subscribed to. */
data class FindProjectsUiState(
    val searchQuery: String = "",
    val results: List<Project> = emptyList(),
    val recommended: List<Project> = emptyList(),
    val subscribingId: String? = null,
    val error: MochiError? = null,
)

@HiltViewModel
class FindProjectsViewModel @Inject constructor(
    private val repository: ProjectsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(FindProjectsUiState())
    val uiState: StateFlow<FindProjectsUiState> = _uiState.asStateFlow()
    /**
     * The pending search, if any; it is replaced on every keystroke so that only the latest query
     * can report results.
     */
    private var search: Job? = null

    init {
        // Recommended projects load once. On failure the list stays empty and the error is shown.
        viewModelScope.launch {
            try {
                val recommended = repository.recommended()
                _uiState.update { it.copy(recommended = recommended) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** Searches a moment after typing stops; a blank query clears the results. */
    fun updateSearchQuery(query: String) {
        // The query is stored at once so the text field shows what was typed, whether or not a
        // search follows.
        _uiState.update { it.copy(searchQuery = query) }
        // Cancelling before the blank check stops a search still in flight from refilling results
        // that were just cleared.
        search?.cancel()
        if (query.isBlank()) {
            _uiState.update { it.copy(results = emptyList()) }
            return
        }
        search = viewModelScope.launch {
            // Typing again within 300 ms cancels this job during the delay, so only the last query
            // in a burst reaches the repository.
            delay(300)
            try {
                // Surrounding spaces are dropped, so "  board " searches for "board".
                val results = repository.search(query.trim())
                _uiState.update { it.copy(results = results, error = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun subscribe(project: Project, onSubscribed: () -> Unit) {
        viewModelScope.launch {
            // The fingerprint is used when present and the id otherwise; the list keys are built
            // from the same value.
            _uiState.update { it.copy(subscribingId = project.fingerprint.ifEmpty { project.id }) }
            try {
                repository.subscribe(project.fingerprint.ifEmpty { project.id })
                _uiState.update { it.copy(subscribingId = null) }
                // The callback runs only after a successful subscribe, once the busy marker is
                // cleared.
                onSubscribed()
            } catch (e: Exception) {
                _uiState.update { it.copy(subscribingId = null, error = e.toMochiError()) }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindProjectsScreen(
    onBack: () -> Unit,
    onProjectSubscribed: () -> Unit,
    viewModel: FindProjectsViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.projects_find_title)) },
                navigationIcon = { FindProjectsScreenBackButton(onBack)() },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                OutlinedTextField(
                    value = uiState.value.searchQuery,
                    onValueChange = FindProjectsScreenSearchQueryFunction(viewModel),
                    placeholder = { Text(stringResource(R.string.projects_find_search_placeholder)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Any error is shown above the results, between the search field and the list.
            uiState.value.error?.let { error -> item { Text(error.userMessage(), color = MaterialTheme.colorScheme.error) } }
            val results = uiState.value.results
            val resultItem = FindProjectsScreenItemContent(results, viewModel, onProjectSubscribed, uiState)
            // Results are keyed by fingerprint, or by id when the fingerprint is empty; when the
            // key lambda gives null, the index is used.
            val resultKey = FindProjectsScreenItemsKey({ it.fingerprint.ifEmpty { it.id } }, results)
            items(
                results.size,
                key = { resultKey(it) ?: it },
                contentType = FindProjectsScreenItemsContentType(FindProjectsScreenItemsDefaultKey, results),
            ) { resultItem(this, it) }
            val recommended = uiState.value.recommended
            if (recommended.isNotEmpty()) {
                // The heading only appears when there is something to recommend.
                item(key = "recommended") { Text(stringResource(R.string.projects_find_recommended), style = MaterialTheme.typography.titleSmall) }
            }
            val recommendedItem = FindProjectsScreenItemContentSecond(recommended, viewModel, onProjectSubscribed, uiState)
            // The "r_" prefix keeps a project that appears in both the results and the
            // recommendations from producing the same key twice in one LazyColumn.
            val recommendedKey = FindProjectsScreenItemsKeySecond({ "r_" + it.fingerprint.ifEmpty { it.id } }, recommended)
            items(
                recommended.size,
                key = { recommendedKey(it) ?: it },
                contentType = FindProjectsScreenItemsContentTypeSecond(FindProjectsScreenItemsDefaultKeySecond, recommended),
            ) { recommendedItem(this, it) }
        }
    }
}

/** A found project: name, description and a subscribe button that spins while subscribing. */
@Composable
fun DiscoveredProjectCard(project: Project, isSubscribing: Boolean, onSubscribe: () -> Unit) {
    // The button is disabled while subscribing, and the description line is left out when it is
    // blank.
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(project.name, style = MaterialTheme.typography.titleMedium)
                if (project.description.isNotBlank()) Text(project.description, style = MaterialTheme.typography.bodySmall)
            }
            Button(onClick = onSubscribe, enabled = !isSubscribing) { DiscoveredProjectCardButtonContent(isSubscribing)(this) }
        }
    }
}
