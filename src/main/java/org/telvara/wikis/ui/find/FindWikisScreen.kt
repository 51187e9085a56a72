/*
 * The screen for finding wikis: a search field, directory results, recommended wikis, and a button
 * that opens the join screen. All data comes from FindWikisViewModel's state. Its one-shot events
 * are collected into snackbars and navigation. Subscribe buttons are wired to the view model,
 * which allows one subscription at a time through pendingId.
 */
package org.telvara.wikis.ui.find

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.wikis.R
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.list.SubscribableRow

/** Search the directory and the recommendations, subscribe, or go on to join a wiki by its id. */
@Composable
fun FindWikisScreen(navController: NavController, viewModel: FindWikisViewModel = hiltViewModel()) {
    // The State object is kept without delegation because ItemContent receives it whole.
    val uiState = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The messages are resolved during composition because the LaunchedEffect block cannot call
    // stringResource.
    val successMsg = stringResource(R.string.wikis_subscribe_success)
    val retryMsg = stringResource(R.string.wikis_subscribe_502_retry)
    val failedMsg = stringResource(R.string.wikis_subscribe_failed)
    // Keyed on the view model, collection starts once and restarts only if the view model changes.
    // The collector gets the snackbar host, the three messages and a lambda that opens a wiki's
    // home by id.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(
            FindEventCollector(snackbarHostState, successMsg, { navController.navigate(WikisApp.wikiHome(it)) }, retryMsg, failedMsg),
        )
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_find_title)) },
                navigationIcon = { BackNavigationIcon { navController.popBackStack() }.invoke() },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val state = uiState.value
        // The whole screen is one lazy list, so the search field scrolls along with the results
        // below it.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                OutlinedTextField(
                    value = state.query,
                    onValueChange = UpdateSearchQueryFunction(viewModel),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.wikis_find_search_placeholder)) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                )
            }
            val results = state.results
            // Each result's key, content type and content come from helpers that are given the
            // current results list and the view model.
            items(results.size, key = ItemKeyLookup({ it.id }, results), contentType = ItemContentTypeLookup(DefaultItemContentType, results)) { index ->
                ItemContent(results, viewModel, uiState).invoke(this, index)
            }
            // The no-results line appears only after a non-blank query has finished searching with
            // nothing found, so it does not flash while a search is running.
            if (state.query.isNotBlank() && results.isEmpty() && !state.isSearching) {
                item { Text(stringResource(R.string.wikis_find_no_results), style = MaterialTheme.typography.bodyMedium) }
            }
            // The section heading is shown only when there is at least one recommendation.
            if (state.recommendations.isNotEmpty()) {
                item { Text(stringResource(R.string.wikis_find_recommended_section), style = MaterialTheme.typography.titleSmall) }
            }
            // Lazy list keys must be unique. The "rec-" prefix keeps a recommendation's key from
            // matching a plain id key, such as one a directory result for the same wiki could get.
            items(state.recommendations, key = { "rec-${it.id}" }) { rec ->
                SubscribableRow(
                    name = rec.name,
                    blurb = rec.blurb.ifBlank { null },
                    isSubscribing = state.pendingId == rec.id,
                    onSubscribe = SubscribeRecommendationAction(viewModel, rec),
                )
            }
            // The join button is always the last item, whether or not anything was found.
            item {
                TextButton(onClick = { navController.navigate(WikisApp.JOIN) }) { Text(stringResource(R.string.wikis_join_or_id)) }
            }
        }
    }
}

/**
 * A directory result row: a name, an optional fingerprint line, and a subscribe button that is
 * disabled while isPending is true.
 */
@Composable
internal fun DirectoryEntryRow(entry: DirectoryEntry, isPending: Boolean, onSubscribe: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(entry.name, style = MaterialTheme.typography.bodyLarge)
            // The second line appears only when the entry has a fingerprint.
            entry.fingerprint?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        OutlinedButton(onClick = onSubscribe, enabled = !isPending) { DirectoryEntryButtonContent(isPending) }
    }
}
