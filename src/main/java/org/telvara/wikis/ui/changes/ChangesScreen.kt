/*
 * Loads a wiki's recent changes through the repository and shows them as a list, with loading,
 * error and empty states. ChangesViewModel starts the fetch in init, runs it in viewModelScope and
 * publishes each step as a new ChangesUiState on one StateFlow. ChangesScreen collects that flow
 * and draws exactly one branch for the current state. The retry button in the error state calls
 * load again. Tapping a row navigates to the page view route built from the wiki id and the
 * change's slug.
 */
package org.telvara.wikis.ui.changes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.api.Change
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * isLoading starts true, so the first frame shows the loading state before the fetch in init has
 * returned. A failed reload keeps the changes from an earlier success, but the screen shows the
 * error instead because error is checked before the list.
 */
data class ChangesUiState(val isLoading: Boolean = true, val changes: List<Change> = emptyList(), val error: MochiError? = null)

@HiltViewModel
class ChangesViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * An absent navigation argument becomes an empty string, which is passed on unchanged to the
     * repository and to the page route.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val _uiState = MutableStateFlow(ChangesUiState())
    val uiState: StateFlow<ChangesUiState> = _uiState.asStateFlow()

    init {
        // The fetch starts when the view model is built, so the screen makes no call of its own. A
        // configuration change keeps the view model and does not fetch again.
        load()
    }

    fun load() {
        // This update runs before the launch, so a retry shows the loading state and drops the old
        // error at once. The changes from a previous success are kept.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val changes = repository.changes(wikiId)
                // Only isLoading and changes are set here, because error was already cleared
                // before the launch.
                _uiState.update { it.copy(isLoading = false, changes = changes) }
            } catch (e: Exception) {
                // Any exception from the fetch is mapped to a MochiError, which the screen turns
                // into text with userMessage.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}

/** The wiki's latest page revisions, newest first; a tap opens the page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangesScreen(navController: NavController, viewModel: ChangesViewModel = hiltViewModel()) {
    // Each new state emitted by the view model recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    val format = LocalFormat.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.wikis_changes_title))
                        Text(stringResource(R.string.wikis_changes_subtitle), style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            val error = state.error
            when {
                // Branch order decides what shows: loading wins over error, and error wins over an
                // empty list. During a retry the spinner therefore replaces old data.
                state.isLoading -> LoadingState()
                error != null -> ErrorState(userMessage(error), viewModel::load)
                state.changes.isEmpty() -> EmptyState(icon = Icons.Default.History, title = stringResource(R.string.wikis_changes_empty))
                else -> LazyColumn {
                    // The headline falls back to the slug when the title is blank. The supporting
                    // line joins version, name, formatted time and comment with " · " and drops
                    // blank parts. For example, version 3 with an empty comment gives "v3 · name ·
                    // time". The version part is never dropped because it always carries the "v"
                    // prefix.
                    items(state.changes) { change ->
                        ListItem(
                            headlineContent = { Text(change.title.ifBlank { change.slug }) },
                            supportingContent = {
                                Text(listOf("v${change.version}", change.name, formatTimestamp(format, change.created), change.comment).filter { it.isNotBlank() }.joinToString(" · "))
                            },
                            modifier = Modifier.clickable { navController.navigate(WikisApp.pageView(viewModel.wikiId, change.slug)) },
                        )
                    }
                }
            }
        }
    }
}
