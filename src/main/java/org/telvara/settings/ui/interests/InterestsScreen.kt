/*
 * Draws the interests page inside one LazyColumn under a top bar: a summary card, a search field
 * with results to add, and the user's interests, each with a weight slider and a remove button.
 * State comes from InterestsViewModel. InterestRow, SearchSection and SummaryCard take all their
 * data and callbacks as parameters. The page's items are wired through helper objects such as
 * InterestsSummaryItem and InterestItemContent, built from the view model and the state.
 */
package org.telvara.settings.ui.interests

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.settings.R
import org.telvara.settings.api.Interest

/** An interest with its weight (0 to 100, saved when the slider is let go) and a remove button. */
@Composable
fun InterestRow(interest: Interest, onWeightChange: (Int) -> Unit, onRemove: () -> Unit) {
    // The slider keeps a local copy keyed on the saved weight. Dragging changes only this copy,
    // and a new weight from the server resets it.
    val weight = remember(interest.weight) { mutableFloatStateOf(interest.weight.toFloat()) }
    ListItem(
        headlineContent = { Text(interest.label) },
        supportingContent = {
            Column {
                // Shows the value cut to an integer, so 42.7 displays as 42.
                Text(stringResource(R.string.interests_weight, weight.floatValue.toInt()))
                Slider(
                    weight.floatValue, { weight.floatValue = it }, valueRange = 0f..100f,
                    onValueChangeFinished = { onWeightChange(weight.floatValue.toInt()) },
                    modifier = Modifier.testTag("weight_${interest.qid}"),
                )
            }
        },
        trailingContent = { TextButton(onClick = onRemove) { Text(stringResource(R.string.interests_remove)) } },
    )
}

@Composable
fun SearchSection(
    query: String,
    results: List<Interest>,
    isSearching: Boolean,
    error: String?,
    onQueryChange: (String) -> Unit,
    onAdd: (Interest) -> Unit,
) {
    Column {
        OutlinedTextField(
            query, onQueryChange, Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.interests_search_placeholder)) }, singleLine = true,
        )
        // The spinner is shown alongside any error and results, not in place of them.
        if (isSearching) CircularProgressIndicator()
        // The error text is appended after the localised prefix and a colon.
        error?.let { Text(stringResource(R.string.interests_search_failed) + ": " + it, color = MaterialTheme.colorScheme.error) }
        // Results go into a plain Column, so every result is composed at once.
        results.forEach { r ->
            ListItem(
                headlineContent = { Text(r.label) },
                trailingContent = { TextButton(onClick = { onAdd(r) }) { Text(stringResource(R.string.interests_add)) } },
            )
        }
    }
}

@Composable
fun SummaryCard(summary: String, isRegenerating: Boolean, onRegenerate: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(Modifier.padding(16.dp)) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.interests_summary_title), style = MaterialTheme.typography.titleSmall)
                // While regenerating, the progress text replaces the summary. Otherwise an empty
                // summary shows a placeholder.
                Text(
                    if (isRegenerating) stringResource(R.string.interests_summary_regenerating)
                    else summary.ifEmpty { stringResource(R.string.interests_summary_empty) },
                )
            }
            // The button is disabled during regeneration, so it cannot start a second request.
            IconButton(onClick = onRegenerate, enabled = !isRegenerating) { SummaryCardRegenerateContent(isRegenerating).Content() }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InterestsScreen(onBack: () -> Unit, viewModel: InterestsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.interests_title)) }, navigationIcon = { InterestsScreenBackButton(onBack).Content() })
        },
    ) { padding ->
        val interests = state.value.interests
        // Built from the current list and the view model, then used for every item row below.
        val row = InterestItemContent(interests, viewModel)
        LazyColumn(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            // The summary and search items always come first, followed by any error line and then
            // the list.
            item { with(InterestsSummaryItem(viewModel, state)) { Content() } }
            item { with(InterestsSearchItem(viewModel, state)) { Content() } }
            // The error line appears between the search section and the list only while the state
            // holds an error.
            state.value.error?.let { item { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) } }
            // When the list is empty, the placeholder is shown and the items call below adds
            // nothing.
            if (interests.isEmpty()) item { Text(stringResource(R.string.interests_empty)) }
            // Items are addressed by index. Key and contentType come from lookup objects given
            // interests; the key lookup is also given a qid selector.
            items(
                interests.size,
                key = InterestItemKeyLookup({ it.qid }, interests),
                contentType = InterestItemContentTypeLookup(InterestItemNullKey, interests),
            ) { with(row) { Content(it) } }
        }
    }
}
