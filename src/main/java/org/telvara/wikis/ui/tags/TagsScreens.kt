/*
 * Two screens, the tags of a wiki and the pages carrying one tag, share a scaffold that draws a
 * back-arrow top bar and picks one of four bodies from a TagsUiState: an error with retry,
 * loading, an empty placeholder, or a divided list. Each screen collects its view model's state,
 * passes load as the retry action and supplies its own empty content and row. Tapping a tag opens
 * that tag's pages, and tapping a page opens the page. The empty tag-pages state offers a button
 * to the full tag list.
 */
package org.telvara.wikis.ui.tags

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.navigation.NavController
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp

@Composable
fun TagsListScreen(navController: NavController, viewModel: TagsListViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Retry calls load, which resets items to null, so the loading state shows again until the
    // answer arrives.
    TagsScaffold(navController, stringResource(R.string.wikis_tags_title), state, viewModel::load, {
        // Shown only when the list has loaded and came back empty.
        EmptyState(Icons.AutoMirrored.Filled.Label, stringResource(R.string.wikis_tags_empty_title), stringResource(R.string.wikis_tags_empty_description))
    }) { tag ->
        ListItem(
            headlineContent = { Text(tag.tag) },
            supportingContent = { Text(pluralStringResource(R.plurals.wikis_tags_count, tag.count, tag.count)) },
            modifier = Modifier.clickable { navController.navigate(WikisApp.tagPages(viewModel.wikiId, tag.tag)) },
        )
    }
}

@Composable
fun TagPagesScreen(navController: NavController, viewModel: TagPagesViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val format = LocalFormat.current
    // The title template is filled with the tag taken from the route.
    TagsScaffold(navController, stringResource(R.string.wikis_tag_pages_title_template, viewModel.tag), state, viewModel::load, {
        EmptyState(Icons.AutoMirrored.Filled.Label, stringResource(R.string.wikis_tag_pages_empty_title), stringResource(R.string.wikis_tag_pages_empty_description)) {
            // navigate pushes the tag list as a new destination instead of popping back to an
            // earlier one.
            TextButton(onClick = { navController.navigate(WikisApp.tags(viewModel.wikiId)) }) { Text(stringResource(R.string.wikis_tag_pages_all_tags_action)) }
        }
    }) { page ->
        ListItem(
            headlineContent = { Text(page.title.ifBlank { page.page }) },
            supportingContent = { Text(formatTimestamp(format, page.updated)) },
            modifier = Modifier.clickable { navController.navigate(WikisApp.pageView(viewModel.wikiId, page.page)) },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> TagsScaffold(
    navController: NavController,
    title: String,
    state: TagsUiState<T>,
    onRetry: () -> Unit,
    empty: @Composable () -> Unit,
    row: @Composable (T) -> Unit,
) {
    // The scaffold's padding goes on the Box, so the body starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The description comes from the shared common module's strings, not this
                        // app's.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            val items = state.items
            // The order of the branches decides the body: an error wins even when items are
            // present, null items mean the list is still loading, and only a loaded empty list
            // shows the empty content.
            when {
                state.error != null -> ErrorState(userMessage(state.error), onRetry)
                items == null -> LoadingState()
                items.isEmpty() -> empty()
                else -> LazyColumn {
                    // Every row is followed by a divider, the last one included.
                    items(items) {
                        row(it)
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
