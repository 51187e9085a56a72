/*
 * Shows a search field over one list of CRMs, switching between search results and recommendations
 * by whether the query is blank. The text field writes through SearchQueryUpdater to the view
 * model, whose state flow drives both the field's value and the list. Each row is drawn by
 * DiscoveredCrmItem while searching or DiscoveredCrmItemAlt otherwise, both given the view model,
 * the subscribe callback and the collected state.
 */
package org.telvara.crm.ui.find

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.crm.R
import org.telvara.crm.model.Crm

/** Search for CRMs to subscribe to; recommended ones show while the search is blank. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindCrmsScreen(
    onBack: () -> Unit,
    onCrmSubscribed: () -> Unit,
    viewModel: FindCrmsViewModel = hiltViewModel(),
) {
    // Kept as a State and read through value, so each read below sees the latest emission.
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.crm_find_button)) }, navigationIcon = { BackButtonContent(onBack).invoke() })
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = uiState.value.searchQuery,
                onValueChange = SearchQueryUpdater(viewModel),
                placeholder = { Text(stringResource(R.string.crm_search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            // Whitespace-only text counts as not searching, matching the view model, which clears
            // results for a blank query.
            val searching = uiState.value.searchQuery.isNotBlank()
            val items = if (searching) uiState.value.results else uiState.value.recommended
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by CRM id, so ids must be distinct within the shown list, as lazy
                // lists reject duplicate keys.
                items(items.size, key = { items[it].id }) { index ->
                    if (searching) {
                        DiscoveredCrmItem(items, viewModel, onCrmSubscribed, uiState).invoke(this, index)
                    } else {
                        DiscoveredCrmItemAlt(items, viewModel, onCrmSubscribed, uiState).invoke(this, index)
                    }
                }
            }
        }
    }
}

@Composable
fun DiscoveredCrmCard(crm: Crm, isSubscribing: Boolean, onSubscribe: () -> Unit) {
    ListItem(
        headlineContent = { Text(crm.name) },
        trailingContent = {
            Button(onClick = onSubscribe, enabled = !isSubscribing) { SubscribeButtonContent(isSubscribing).invoke(this) }
        },
    )
}
