/*
 * Lets the user find feeds to follow. FindFeedsViewModel loads recommendations once at creation,
 * runs a search or probes a URL on demand, and subscribes to feeds, all in viewModelScope through
 * FeedsRepository. The results, recommendations, locally subscribed ids and the last error live in
 * one FindFeedsUiState flow. FindFeedsContent shows the search results, or the recommendations
 * while there are no results. Each row offers subscribe until the feed counts as subscribed and
 * can be opened only after that. FindFeedsScreen puts that content under a top bar with a back
 * button.
 */
package org.telvara.feeds.ui.find

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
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
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.feeds.R
import org.telvara.feeds.model.Feed
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

data class FindFeedsUiState(
    val query: String = "",
    val results: List<Feed> = emptyList(),
    val recommendations: List<Feed> = emptyList(),
    val subscribed: Set<String> = emptySet(),
    val error: MochiError? = null,
)

@HiltViewModel
class FindFeedsViewModel @Inject constructor(
    private val repository: FeedsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(FindFeedsUiState())
    val uiState: StateFlow<FindFeedsUiState> = _uiState.asStateFlow()

    /**
     * A failure here only sets the error, and the recommendations stay empty.
     */
    init {
        viewModelScope.launch {
            try {
                val feeds = repository.recommendations()
                _uiState.update { it.copy(recommendations = feeds) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * Stores the text as typed; trimming happens only when a search runs.
     */
    fun setQuery(query: String) = _uiState.update { it.copy(query = query) }

    /** A URL is probed for the feed it serves; anything else searches the directory. */
    fun search() {
        // A query that is empty after trimming starts no request and leaves the earlier results
        // and error as they are.
        val query = _uiState.value.query.trim()
        if (query.isEmpty()) return
        viewModelScope.launch {
            try {
                val feeds = if (query.startsWith("http://") || query.startsWith("https://")) {
                    // A probe that finds no feed gives an empty list, so the view falls back to
                    // the recommendations.
                    listOfNotNull(repository.probe(query).feed)
                } else {
                    repository.search(query)
                }
                // A successful search clears any earlier error and replaces the earlier results.
                _uiState.update { it.copy(results = feeds, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun subscribe(feed: Feed) {
        viewModelScope.launch {
            try {
                // Sends the "subscribe" action with no extra fields.
                repository.feedAction(feed.id, "subscribe")
                // The id is added only after the request succeeds; a failure only sets the error.
                _uiState.update { it.copy(subscribed = it.subscribed + feed.id) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}

/** Search, probe a URL and the recommended feeds, each with subscribe and open. */
@Composable
fun FindFeedsContent(viewModel: FindFeedsViewModel, onNavigateToFeed: (String) -> Unit) {
    val state = viewModel.uiState.collectAsState().value
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::setQuery,
            label = { Text(stringResource(R.string.feeds_search_placeholder)) },
            trailingIcon = { TextButton(onClick = viewModel::search) { Text(stringResource(R.string.feeds_find_feeds)) } },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        state.error?.let { Text(it.userMessage(), Modifier.padding(16.dp)) }
        // Results take over as soon as there are any; an empty result list shows the
        // recommendations again.
        val feeds = state.results.ifEmpty { state.recommendations }
        LazyColumn {
            // Rows are keyed by feed id, so duplicate ids in one list would break the LazyColumn.
            items(feeds, key = { it.id }) { feed ->
                val subscribed = feed.subscribed || feed.id in state.subscribed
                ListItem(
                    headlineContent = { Text(feed.name) },
                    leadingContent = { EntityAvatar(name = feed.name, imageUrl = feed.avatar, entityId = feed.id) },
                    trailingContent = if (subscribed) null else {
                        { TextButton(onClick = { viewModel.subscribe(feed) }) { Text(stringResource(R.string.feeds_subscribe)) } }
                    },
                    modifier = Modifier.clickable(enabled = subscribed) { onNavigateToFeed(feed.id) },
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindFeedsScreen(
    onBack: () -> Unit,
    onNavigateToFeed: (String) -> Unit,
    viewModel: FindFeedsViewModel = hiltViewModel(),
) {
    // The Scaffold padding goes to a wrapping Column, so the content starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.feeds_find_feeds)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding)) { FindFeedsContent(viewModel, onNavigateToFeed) }
    }
}
