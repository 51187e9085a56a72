/*
 * Lets the user search the forum directory and subscribe to a result, with recommended forums
 * listed beneath. The query text lives only in this composable and reaches FindForumsViewModel
 * when the search button is pressed, not on each keystroke. The screen then renders the view
 * model's results, recommendations, subscribed ids and error. Each row asks the view model to
 * subscribe and shows "subscribed" once that id appears in the state.
 */
package org.telvara.forums.ui.find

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.forums.R

/** Search the directory (or paste a forum's URL) and subscribe; recommended forums below. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FindForumsScreen(onBack: () -> Unit, viewModel: FindForumsViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    // Kept with remember, not rememberSaveable, so the typed text is lost on configuration change.
    val query = remember { mutableStateOf("") }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.forums_find_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { padding ->
        val s = uiState.value
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                query.value,
                { query.value = it },
                Modifier.fillMaxWidth().padding(16.dp),
                placeholder = { Text(stringResource(R.string.forums_find_search_placeholder)) },
                singleLine = true,
                trailingIcon = { TextButton(onClick = { viewModel.search(query.value.trim()) }, enabled = query.value.isNotBlank()) { Text(stringResource(R.string.forums_list_search)) } },
            )
            // Shown above both lists and cleared only when the view model clears it.
            s.error?.let { Text(it.userMessage(), Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
            LazyColumn(Modifier.fillMaxSize()) {
                // The "r" and "c" prefixes keep keys unique when one forum appears both in results
                // and in recommended, since duplicate LazyColumn keys throw.
                items(s.results, key = { "r" + it.id }) { ForumResult(it.id, it.name, it.id in s.subscribed) { viewModel.subscribe(it.id) } }
                // The header appears only when there is at least one recommendation.
                if (s.recommended.isNotEmpty()) item { Text(stringResource(R.string.forums_find_recommended), Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall) }
                items(s.recommended, key = { "c" + it.id }) { ForumResult(it.id, it.name, it.id in s.subscribed) { viewModel.subscribe(it.id) } }
            }
        }
    }
}

@Composable
private fun ForumResult(id: String, name: String, subscribed: Boolean, onSubscribe: () -> Unit) {
    ListItem(
        headlineContent = { Text(name) },
        trailingContent = {
            if (subscribed) Text(stringResource(R.string.forums_find_subscribed))
            else TextButton(onClick = onSubscribe) { Text(stringResource(R.string.forums_find_subscribe)) }
        },
    )
}
