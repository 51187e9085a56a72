package org.telvara.wikis.ui.list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.wikis.R
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.navigation.WikisApp
import org.telvara.wikis.ui.components.WikisSidebar

/** The subscribed wikis, with the drawer, the RSS menu, the create dialog and unsubscribing. */
@Composable
fun WikiListScreen(navController: NavController, viewModel: WikiListViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val showOverflow = remember { mutableStateOf(false) }
    val rssSubmenuOpen = remember { mutableStateOf(false) }
    val clipboardLabel = stringResource(R.string.wikis_clipboard_label_rss)
    val rssCopied = stringResource(R.string.wikis_rss_copied)
    val rssFailed = stringResource(R.string.wikis_rss_failed)
    val state = uiState.value
    // Refetch whenever the screen comes back to RESUMED (a wiki just subscribed, left or deleted).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadInfo() }

    LaunchedEffect(state.created) {
        state.created?.let {
            viewModel.createdHandled()
            navController.navigate(WikisApp.wikiHome(it.id))
        }
    }
    LaunchedEffect(state.unsubscribeError) {
        state.unsubscribeError?.let {
            snackbarHostState.showSnackbar(userMessage(it))
            viewModel.unsubscribeErrorShown()
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            WikisSidebar(
                currentRoute = WikisApp.LIST,
                onNavigate = { route ->
                    drawerScope.launch { drawerState.close() }
                    if (route != WikisApp.LIST) navController.navigate(route)
                },
                onCreateWiki = {
                    drawerScope.launch { drawerState.close() }
                    viewModel.openCreateDialog()
                },
            )
        },
    ) {
        Scaffold(
            topBar = {
                WikiListTopAppBar(
                    drawerScope, drawerState, showOverflow, rssSubmenuOpen, viewModel, context,
                    clipboardLabel, rssCopied, rssFailed, snackbarHostState,
                )()
            },
            snackbarHost = { SnackbarHostContent(snackbarHostState) },
        ) { padding -> PullToRefreshContent(padding, viewModel, uiState, navController) }
    }

    if (state.showCreateDialog) {
        CreateWikiDialog(
            isCreating = state.isCreating,
            error = state.createError,
            onDismiss = viewModel::closeCreateDialog,
            onCreate = viewModel::createWiki,
        )
    }
    state.pendingUnsubscribe?.let { wiki ->
        ConfirmDialog(
            title = stringResource(R.string.wikis_unsubscribe_confirm_title),
            message = stringResource(R.string.wikis_unsubscribe_confirm_message, wiki.name),
            confirmLabel = stringResource(R.string.wikis_unsubscribe_action),
            destructive = true,
            onConfirm = viewModel::confirmUnsubscribe,
            onDismiss = viewModel::cancelUnsubscribe,
        )
    }
}

/** With no wikis: a directory search, the recommendations not yet subscribed, and a create button. */
@Composable
internal fun EmptyWikis(
    state: WikiListUiState,
    subscribedIds: Set<String>,
    onSearch: (String) -> Unit,
    onSubscribeFromSearch: (org.telvara.wikis.model.DirectoryEntry) -> Unit,
    onSubscribeFromRecommendation: (org.telvara.wikis.model.Recommendation) -> Unit,
    onCreate: () -> Unit,
) {
    val results = state.searchResults.filter { it.id !in subscribedIds }
    val recommendations = state.recommendations.filter { it.id !in subscribedIds }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Column {
                Text(stringResource(R.string.wikis_empty_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.wikis_empty_subtitle), style = MaterialTheme.typography.bodyMedium)
            }
        }
        item { EmptyWikisSearchField(state, onSearch) }
        if (state.searchError != null) item { EmptyWikisSearchError(state) }
        items(
            results.size,
            key = EntryKeyAt({ "entry-${it.id}" }, results),
            contentType = EntryContentTypeAt(NoEntryContentType, results),
        ) { index -> EntryItemContent(results, state, onSubscribeFromSearch, index) }
        if (recommendations.isNotEmpty()) {
            item { Text(stringResource(R.string.wikis_recommended_section), style = MaterialTheme.typography.titleSmall) }
        }
        items(
            recommendations.size,
            key = RecommendationKeyAt({ "rec-${it.id}" }, recommendations),
            contentType = RecommendationContentTypeAt(NoRecommendationContentType, recommendations),
        ) { index -> RecommendationItemContent(recommendations, state, onSubscribeFromRecommendation, index) }
        item { EmptyWikisCreateButton(onCreate) }
    }
}

/** A wiki's name and line, with a subscribe button that shows progress while [isSubscribing]. */
@Composable
internal fun SubscribableRow(name: String, blurb: String?, isSubscribing: Boolean, onSubscribe: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyLarge)
            if (blurb != null) Text(blurb, style = MaterialTheme.typography.bodySmall)
        }
        OutlinedButton(onClick = onSubscribe, enabled = !isSubscribing) { SubscribableRowContent(isSubscribing) }
    }
}

@Composable
internal fun WikiCardGrid(
    wikis: List<WikiInfo>,
    unsubscribingId: String?,
    onClick: (WikiInfo) -> Unit,
    onManage: (WikiInfo) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(wikis, key = { it.id }) { wiki ->
            Card(onClick = { onClick(wiki) }) {
                Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Book, contentDescription = null)
                    Text(wiki.name, Modifier.weight(1f).padding(horizontal = 8.dp), style = MaterialTheme.typography.titleSmall)
                    if (unsubscribingId == wiki.id) {
                        CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp)
                    } else {
                        IconButton(onClick = { onManage(wiki) }) {
                            Icon(Icons.Default.RemoveCircleOutline, contentDescription = stringResource(R.string.wikis_unsubscribe_action))
                        }
                    }
                }
            }
        }
    }
}

/** The RSS feeds the user can copy: changes, comments, or both. */
@Composable
internal fun ColumnScope.RssSubmenu(onSelect: (mode: String) -> Unit) {
    listOf("changes" to R.string.wikis_rss_changes, "comments" to R.string.wikis_rss_comments, "both" to R.string.wikis_rss_both)
        .forEach { (mode, label) ->
            DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { onSelect(mode) })
        }
}

internal fun copyToClipboard(context: Context, label: String, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

@Composable
private fun CreateWikiDialog(
    isCreating: Boolean,
    error: MochiError?,
    onDismiss: () -> Unit,
    onCreate: (name: String, privacy: String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var privacy by remember { mutableStateOf("public") }
    var nameMissing by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.wikis_create_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        nameMissing = false
                    },
                    label = { Text(stringResource(R.string.wikis_create_name_label)) },
                    isError = nameMissing,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (nameMissing) Text(stringResource(R.string.wikis_settings_name_required), color = MaterialTheme.colorScheme.error)
                Text(stringResource(R.string.wikis_create_privacy_label), style = MaterialTheme.typography.labelLarge)
                listOf("public", "private").forEach { option ->
                    Row(
                        Modifier.fillMaxWidth().selectable(selected = privacy == option, onClick = { privacy = option }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = privacy == option, onClick = null)
                        Text(option.replaceFirstChar { it.uppercase() }, Modifier.padding(start = 8.dp))
                    }
                }
                if (error != null) Text(userMessage(error), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            Button(
                onClick = { if (name.isBlank()) nameMissing = true else onCreate(name, privacy) },
                enabled = !isCreating,
            ) { Text(stringResource(R.string.wikis_create_submit)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.wikis_create_cancel)) } },
    )
}
