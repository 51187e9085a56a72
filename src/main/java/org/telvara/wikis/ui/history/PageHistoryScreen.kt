/*
 * Screens for a page's revision history. The history screen lists the revisions with a load-more
 * item and chooses between loading, error, empty and list views. Each row offers view and revert
 * actions, and revert is offered only for revisions other than the current one. RevisionScreen
 * shows one saved revision with its title and Markdown content. Unless that revision is current,
 * it offers a revert that navigates to the page-revert route with the wiki, slug and version.
 */
package org.telvara.wikis.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.wikis.R
import org.telvara.wikis.model.Revision
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.components.MarkdownContent

/** A page's revisions, newest first, with more on request; each can be viewed or reverted to. */
@Composable
fun PageHistoryScreen(navController: NavController, viewModel: PageHistoryViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_history_title)) },
                navigationIcon = { NavigateBackButton(navController).invoke() },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            val state = uiState.value
            when {
                state.isLoading -> LoadingState()
                // The full-screen error appears only when there are no revisions to show. If an
                // error comes while revisions are present, the list stays on screen. Retrying
                // calls load again.
                state.error != null && state.revisions.isEmpty() -> ErrorState(userMessage(state.error), viewModel::load)
                state.revisions.isEmpty() -> EmptyState(icon = Icons.Default.History, title = stringResource(R.string.wikis_history_empty))
                else -> PageHistoryContent(viewModel, navController, uiState).invoke()
            }
        }
    }
}

@Composable
internal fun PageHistoryBody(
    slug: String,
    wikiId: String,
    revisions: List<Revision>,
    currentVersion: Int,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    onView: (Int) -> Unit,
    onRevert: (Int) -> Unit,
) {
    // Each item's key is built from the wiki, the slug and the per-revision value from keyOf. If
    // keyOf gives version 3, wiki "w1" and slug "home" give "w1/home/3".
    val keyOf = ItemKeySelector({ (it as Revision).version }, revisions)
    LazyColumn(Modifier.fillMaxSize()) {
        items(revisions.size, key = { "$wikiId/$slug/${keyOf(it)}" }, contentType = ItemContentTypeSelector(DefaultItemKey, revisions)) { index ->
            RevisionItem(revisions, currentVersion, onView, onRevert).invoke(this, index)
        }
        // The load-more item is added after the revisions only while hasMore is true.
        if (hasMore) item { LoadMoreItem(loadingMore, onLoadMore).invoke(this) }
    }
}

/** One revision: its version, comment, author and date; the current one can't be reverted to. */
@Composable
internal fun RevisionRow(revision: Revision, isCurrent: Boolean, onView: () -> Unit, onRevert: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.wikis_revision_version_badge, revision.version), style = MaterialTheme.typography.titleSmall)
                // The current-revision chip is clickable too and opens the same view as the View
                // button.
                if (isCurrent) AssistChip(onClick = onView, label = { Text(stringResource(R.string.wikis_revision_current_badge)) })
            }
            // A blank comment is left out instead of showing an empty line.
            if (revision.comment.isNotBlank()) Text(revision.comment, style = MaterialTheme.typography.bodyMedium)
            // The author's name and the creation time, formatted with the format from LocalFormat.
            Text(
                "${revision.name} · ${formatTimestamp(LocalFormat.current, revision.created)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        TextButton(onClick = onView) { Text(stringResource(R.string.wikis_history_view_action)) }
        // There is no revert action for the current revision, because it already is the page's
        // content.
        if (!isCurrent) TextButton(onClick = onRevert) { Text(stringResource(R.string.wikis_history_revert_action)) }
    }
}

/** One revision's title and content as it was saved. */
@Composable
fun RevisionScreen(navController: NavController, viewModel: RevisionViewModel = hiltViewModel()) {
    // After loading ends, a null revision means the load failed. The error view then shows the
    // error's message, or empty text if there is none, and retries with load.
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_history_viewing, viewModel.version)) },
                navigationIcon = { NavigateBackButton(navController).invoke() },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            val revision = state.revision
            when {
                state.isLoading -> LoadingState()
                revision == null -> ErrorState(state.error?.let { userMessage(it) }.orEmpty(), viewModel::load)
                else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(revision.title, style = MaterialTheme.typography.headlineSmall)
                    Text(
                        stringResource(R.string.wikis_revision_version_badge, revision.version) +
                            if (revision.version == state.currentVersion) " · " + stringResource(R.string.wikis_revision_current_badge) else "",
                        style = MaterialTheme.typography.labelLarge,
                    )
                    MarkdownContent(revision.content)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Popping the back stack returns to the history list this screen was
                        // opened from.
                        OutlinedButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.wikis_revision_back_to_history)) }
                        // As in the history list, the current revision has no revert button.
                        if (revision.version != state.currentVersion) {
                            OutlinedButton(onClick = { navController.navigate(WikisApp.pageRevert(viewModel.wikiId, viewModel.slug, revision.version)) }) {
                                Text(stringResource(R.string.wikis_revision_revert_to_this))
                            }
                        }
                    }
                }
            }
        }
    }
}
