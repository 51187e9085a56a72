/*
 * Presents a feed's settings as tabs for general options, access rules, members and AI, plus a
 * separate sources screen, all driven by FeedSettingsViewModel's state flow. Each tab collects the
 * same state and calls view model methods directly. Text fields keep local drafts seeded from the
 * loaded values and re-seeded whenever those values change, so a save sends only the draft. The
 * fixed key lists pair the strings sent to the view model with their labels, and dialogs for
 * deleting, granting access, suggested credibility and source edits are shown from local or view
 * model state.
 */
package org.telvara.feeds.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.model.AccessRule
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.feeds.R
import org.telvara.feeds.model.Source
import org.telvara.feeds.ui.post.NavigateBackButton

/**
 * The first element of each pair is the value stored and sent, the second the label shown; list
 * order sets chip order.
 */
private val SORTS = listOf("new" to R.string.feeds_sort_new, "hot" to R.string.feeds_sort_hot, "top" to R.string.feeds_sort_top)
private val AI_MODES = listOf("off" to R.string.feeds_ai_mode_off, "tag" to R.string.feeds_ai_mode_tag, "tag_deduplicate" to R.string.feeds_ai_mode_tag_deduplicate)
/**
 * These keys look up both the custom and the default prompt maps in AiTab.
 */
private val PROMPTS = listOf("new" to R.string.feeds_ai_prompt_new, "rank" to R.string.feeds_ai_prompt_rank, "batch" to R.string.feeds_ai_prompt_batch, "credibility" to R.string.feeds_ai_prompt_credibility)

/** The name of an access level as the rules show it. */
@Composable
internal fun accessLevelLabel(op: String): String = op.replaceFirstChar { it.uppercase() }

@Composable
fun FeedSettingsScreen(onBack: () -> Unit, onDeleted: () -> Unit, viewModel: FeedSettingsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Held with remember, so the selected tab survives recomposition but starts at General
    // whenever the screen enters composition again.
    var tab by remember { mutableStateOf(SettingsTab.General) }
    Scaffold(
        topBar = { TopAppBar(title = { Text(state.feed?.name ?: stringResource(R.string.feeds_settings)) }, navigationIcon = { NavigateBackButton(onBack) }) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The index comes from the enum ordinal, which matches each tab's position because the
            // row is built from entries in declaration order.
            TabRow(selectedTabIndex = tab.ordinal) {
                SettingsTab.entries.forEach { t -> Tab(selected = tab == t, onClick = { tab = t }, text = { Text(stringResource(t.titleRes)) }) }
            }
            // One error line serves every tab, above whichever tab is open.
            state.error?.let { Text(it.userMessage(), Modifier.padding(16.dp)) }
            when (tab) {
                SettingsTab.General -> GeneralTab(viewModel, onDeleted)
                SettingsTab.Access -> AccessTab(viewModel)
                SettingsTab.Members -> LazyColumn {
                    // Keys must be unique member ids, since the lazy list throws on duplicate
                    // keys.
                    items(state.members, key = { it.id }) { m ->
                        ListItem(
                            headlineContent = { Text(m.name) },
                            trailingContent = {
                                IconButton(onClick = { viewModel.removeMember(m.id) }) { Icon(Icons.Default.Delete, stringResource(R.string.feeds_remove)) }
                            },
                        )
                    }
                    // The empty message is an extra list item, so it scrolls with the list.
                    if (state.members.isEmpty()) item { Text(stringResource(R.string.feeds_no_members), Modifier.padding(16.dp)) }
                }
                SettingsTab.Ai -> AiTab(viewModel)
            }
        }
    }
}

@Composable
private fun GeneralTab(viewModel: FeedSettingsViewModel, onDeleted: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on the loaded name, so the draft is replaced whenever that name changes; until then
    // typing only edits locally.
    var name by remember(state.feed?.name) { mutableStateOf(state.feed?.name.orEmpty()) }
    var banner by remember(state.banner) { mutableStateOf(state.banner) }
    var confirmDelete by remember { mutableStateOf(false) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.feeds_feed_name)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Rename sends the local draft; nothing is sent while typing.
        TextButton(onClick = { viewModel.rename(name) }) { Text(stringResource(R.string.feeds_save_name)) }
        OutlinedTextField(banner, { banner = it }, label = { Text(stringResource(R.string.feeds_banner)) }, modifier = Modifier.fillMaxWidth())
        TextButton(onClick = { viewModel.setBanner(banner) }) { Text(stringResource(R.string.feeds_save_banner)) }
        Text(stringResource(R.string.feeds_default_sort))
        Row {
            // Sort chips apply on tap; the selected chip is the one whose key equals state.sort,
            // and none is selected for a sort outside SORTS.
            SORTS.forEach { (key, label) ->
                FilterChip(state.sort == key, { viewModel.setSort(key) }, { Text(stringResource(label)) }, Modifier.padding(end = 8.dp))
            }
        }
        TextButton(onClick = viewModel::generateRss) { Text(stringResource(R.string.feeds_generate_rss_url)) }
        // The RSS address appears only once rssUrl is non-empty, inside a selection container so
        // it can be copied.
        if (state.rssUrl.isNotEmpty()) SelectionContainer { Text(state.rssUrl) }
        OutlinedButton(onClick = { confirmDelete = true }) { Text(stringResource(R.string.feeds_delete_feed)) }
    }
    // Confirming hides the dialog first, then asks the view model to delete, passing onDeleted
    // through.
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.feeds_delete_feed),
            message = stringResource(R.string.feeds_delete_feed_confirm),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = { confirmDelete = false; viewModel.deleteFeed(onDeleted) },
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}

@Composable
private fun AccessTab(viewModel: FeedSettingsViewModel) {
    val state by viewModel.uiState.collectAsState()
    var adding by remember { mutableStateOf(false) }
    Column {
        TextButton(onClick = { adding = true }) { Text(stringResource(org.telvara.android.R.string.common_add)) }
        val rules = state.rules
        LazyColumn {
            // Items are addressed by index; the key is the rule's subject where the helper yields
            // one, otherwise the index, and subjects must be unique because duplicate keys make
            // the lazy list throw.
            items(rules.size, key = { ItemKeyAt({ (it as AccessRule).subject }, rules)(it) ?: it }, contentType = ItemContentTypeAt(NullContentType, rules)) {
                AccessRuleItem(rules, viewModel).invoke(this, it)
            }
        }
    }
    // The dialog's dismiss callback resets adding, and granting also dismisses it.
    if (adding) AddAccessDialog(viewModel) { adding = false }
}

@Composable
private fun AddAccessDialog(viewModel: FeedSettingsViewModel, onDismiss: () -> Unit) {
    val uiState = viewModel.uiState.collectAsState()
    // Tab 0 searches users; any other index lists groups.
    val selectedTab = remember { mutableStateOf(0) }
    // The subject to grant; confirm stays disabled while it is empty, then grants only the view
    // level and closes the dialog without waiting for the result.
    val selectedSubject = remember { mutableStateOf("") }
    val selectedName = remember { mutableStateOf("") }
    val query = rememberTextFieldState()
    // snapshotFlow emits the current text and then each change, so searchUsers runs for the
    // initial empty query and for every edit, with no debounce in between.
    LaunchedEffect(query) { snapshotFlow { query.text.toString() }.collect { viewModel.searchUsers(it) } }
    val results = remember { derivedStateOf { uiState.value.userSearchResults } }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.feeds_access_permission)) },
        text = {
            Column {
                TabRow(selectedTabIndex = selectedTab.value) { AddAccessDialogTabContent(selectedTab, selectedSubject, selectedName)() }
                if (selectedTab.value == 0) {
                    OutlinedTextField(query, label = { Text(stringResource(R.string.feeds_user)) }, lineLimits = TextFieldLineLimits.SingleLine)
                    AddAccessDialogSearchResults(results, selectedSubject, selectedName).invoke(this)
                } else {
                    if (uiState.value.groups.isEmpty()) Text(stringResource(R.string.feeds_access_no_groups))
                    uiState.value.groups.forEach { g ->
                        TextButton(onClick = { selectedSubject.value = "@" + g.id; selectedName.value = g.name }) { Text(g.name) }
                    }
                }
                // Shows the current choice so the user can see what will be granted.
                if (selectedName.value.isNotEmpty()) Text(selectedName.value)
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.grantAccess(selectedSubject.value, "view"); onDismiss() }, enabled = selectedSubject.value.isNotEmpty()) {
                Text(stringResource(org.telvara.android.R.string.common_add))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
    )
}

@Composable
private fun AiTab(viewModel: FeedSettingsViewModel) {
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.feeds_ai_account))
        Row {
            // The default account is an empty label, so its chip is selected exactly when
            // aiAccount is empty.
            FilterChip(state.aiAccount.isEmpty(), { viewModel.setAi(account = "") }, { Text(stringResource(R.string.feeds_ai_account_default)) })
            state.aiAccounts.forEach { a ->
                FilterChip(state.aiAccount == a.label, { viewModel.setAi(account = a.label) }, { Text(a.label) }, Modifier.padding(start = 8.dp))
            }
        }
        Text(stringResource(R.string.feeds_ai_processing_mode))
        AI_MODES.forEach { (mode, label) ->
            FilterChip(state.aiMode == mode, { viewModel.setAi(mode = mode) }, { Text(stringResource(label)) })
        }
        Text(stringResource(R.string.feeds_ai_custom_prompts))
        PROMPTS.forEach { (key, label) ->
            val saved = state.prompts[key] ?: state.defaultPrompts[key].orEmpty()
            // The field shows the custom prompt, else the default, else empty; keyed on that value
            // so the draft is replaced when either map changes for this key.
            var text by remember(saved) { mutableStateOf(saved) }
            OutlinedTextField(text, { text = it }, label = { Text(stringResource(label)) }, modifier = Modifier.fillMaxWidth())
            Row {
                TextButton(onClick = { viewModel.savePrompt(key, text) }) { Text(stringResource(org.telvara.android.R.string.common_save)) }
                // Reset sends an empty prompt for the key rather than the default text.
                TextButton(onClick = { viewModel.savePrompt(key, "") }) { Text(stringResource(R.string.feeds_ai_reset_default)) }
            }
        }
    }
}

/** A feed's sources: add by URL (taking or keeping the suggested credibility), edit, remove. */
@Composable
fun SourcesScreen(feedName: String, onBack: () -> Unit, viewModel: FeedSettingsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    var url by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<Source?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.feeds_sources_title_named, feedName)) }, navigationIcon = { NavigateBackButton(onBack) })
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            state.error?.let { Text(it.userMessage()) }
            // The add button sits in the field's trailing slot and clears the draft right after
            // calling addSource, whatever the outcome.
            OutlinedTextField(
                url, { url = it },
                label = { Text(stringResource(R.string.feeds_source_url)) },
                trailingIcon = { TextButton(onClick = { viewModel.addSource(url); url = "" }) { Text(stringResource(R.string.feeds_add_source)) } },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            if (state.sources.isEmpty()) Text(stringResource(R.string.feeds_no_sources), Modifier.padding(16.dp))
            LazyColumn {
                // Keyed by source id; a source with a blank name is listed by its URL.
                items(state.sources, key = { it.id }) { s ->
                    ListItem(
                        headlineContent = { Text(s.name.ifBlank { s.url }) },
                        supportingContent = { Text(stringResource(R.string.feeds_source_credibility) + ": ${s.credibility}") },
                        trailingContent = {
                            Row {
                                // Editing only records the source; the dialog below is composed
                                // while it is set.
                                IconButton(onClick = { editing = s }) { Icon(Icons.Default.Edit, stringResource(R.string.feeds_edit_source)) }
                                IconButton(onClick = { viewModel.removeSource(s.id) }) { Icon(Icons.Default.Delete, stringResource(R.string.feeds_remove_source)) }
                            }
                        },
                    )
                }
            }
        }
    }
    // The pair holds a source and the credibility suggested for it; the dialog shows while the
    // view model holds one, accepting saves a copy with that credibility, and both dismissal paths
    // call keepCredibility.
    state.suggestedCredibility?.let { (source, credibility) ->
        AlertDialog(
            onDismissRequest = viewModel::keepCredibility,
            title = { Text(stringResource(R.string.feeds_suggested_credibility_title)) },
            text = { Text(stringResource(R.string.feeds_suggested_credibility_body, credibility)) },
            confirmButton = {
                TextButton(onClick = { viewModel.editSource(source.copy(credibility = credibility)) }) { Text(stringResource(R.string.feeds_suggested_credibility_accept)) }
            },
            dismissButton = { TextButton(onClick = viewModel::keepCredibility) { Text(stringResource(R.string.feeds_suggested_credibility_keep)) } },
        )
    }
    editing?.let { source ->
        val name = rememberTextFieldState(source.name)
        // Credibility is edited as text; on save, text that does not parse as an Int keeps the old
        // value, so 7 saves 7 but high keeps the previous number.
        val credibility = rememberTextFieldState(source.credibility.toString())
        // There is no dismiss button; tapping outside clears editing without saving.
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(stringResource(R.string.feeds_edit_source)) },
            text = {
                Column {
                    OutlinedTextField(name, label = { Text(stringResource(R.string.feeds_name)) }, lineLimits = TextFieldLineLimits.SingleLine)
                    OutlinedTextField(credibility, label = { Text(stringResource(R.string.feeds_source_credibility)) }, lineLimits = TextFieldLineLimits.SingleLine)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.editSource(source.copy(name = name.text.toString(), credibility = credibility.text.toString().toIntOrNull() ?: source.credibility))
                    editing = null
                }) { Text(stringResource(org.telvara.android.R.string.common_save)) }
            },
        )
    }
}
