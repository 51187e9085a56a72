/*
 * Searches one wiki and lists the matching pages, and each row opens its page. SearchViewModel
 * keeps the query as typed and runs a search only when search() is called, which the keyboard's
 * search action does. searched records the trimmed query only once results arrive. SearchScreen
 * draws the field and then one body chosen from the state: loading, error with retry, a prompt
 * before any search, a no-results message, or a counted list.
 */
package org.telvara.wikis.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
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
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.api.SearchResult
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** [searched] is the query the [results] answer, null before the first search. */
data class SearchUiState(
    val query: String = "",
    val searched: String? = null,
    val isSearching: Boolean = false,
    val results: List<SearchResult> = emptyList(),
    val error: MochiError? = null,
)

@HiltViewModel
class SearchViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * A missing argument gives an empty wikiId rather than failing construction.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Only stores the text; typing never starts a search.
     */
    fun setQuery(query: String) = _uiState.update { it.copy(query = query) }

    fun search() {
        val query = _uiState.value.query.trim()
        // A blank or all-space query returns here and leaves the state unchanged, earlier results
        // included.
        if (query.isEmpty()) return
        // Earlier results stay in the state while searching, but the screen shows the loading body
        // instead.
        _uiState.update { it.copy(isSearching = true, error = null) }
        viewModelScope.launch {
            try {
                val results = repository.search(wikiId, query)
                // searched is the trimmed query, so typing " wiki " shows wiki in the no-results
                // message.
                _uiState.update { it.copy(isSearching = false, searched = query, results = results) }
            } catch (e: Exception) {
                // searched and results keep their earlier values; the error body takes precedence
                // over them on screen.
                _uiState.update { it.copy(isSearching = false, error = e.toMochiError()) }
            }
        }
    }
}

/** Searches the wiki's page titles and text; a result opens its page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(navController: NavController, viewModel: SearchViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val format = LocalFormat.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_search_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            OutlinedTextField(
                value = state.query,
                onValueChange = viewModel::setQuery,
                placeholder = { Text(stringResource(R.string.wikis_search_pages_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            val error = state.error
            val searched = state.searched
            // Order matters: an error hides earlier results, and the prompt shows only while
            // searched is still null.
            when {
                state.isSearching -> LoadingState()
                // Retry reruns search() with the current query text, which may have changed since
                // the failed attempt.
                error != null -> ErrorState(userMessage(error), viewModel::search)
                searched == null -> EmptyState(icon = Icons.Default.Search, title = stringResource(R.string.wikis_search_empty_query))
                state.results.isEmpty() -> EmptyState(icon = Icons.Default.SearchOff, title = stringResource(R.string.wikis_search_no_results, searched))
                else -> {
                    // The count both picks the plural form and fills in the number, so 1 result
                    // and 3 results can read differently.
                    Text(
                        pluralStringResource(R.plurals.wikis_search_results_count, state.results.size, state.results.size),
                        Modifier.padding(horizontal = 16.dp),
                    )
                    // Tapping a row pushes its page on top, so back returns here with the view
                    // model's query and results intact.
                    LazyColumn {
                        // Rows are keyed by slug so they keep their identity when a new result
                        // list arrives; a blank title falls back to the slug, so every row has a
                        // heading.
                        items(state.results, key = { it.slug }) { result ->
                            ListItem(
                                headlineContent = { Text(result.title.ifBlank { result.slug }) },
                                supportingContent = {
                                    Column {
                                        // A blank excerpt is skipped, and a long one is cut to two
                                        // lines.
                                        if (result.excerpt.isNotBlank()) Text(result.excerpt, maxLines = 2)
                                        // The update time is formatted with the LocalFormat
                                        // provided to this composition.
                                        Text(stringResource(R.string.wikis_search_updated, formatTimestamp(format, result.updated)))
                                    }
                                },
                                modifier = Modifier.clickable { navController.navigate(WikisApp.pageView(viewModel.wikiId, result.slug)) },
                            )
                        }
                    }
                }
            }
        }
    }
}
