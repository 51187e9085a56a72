/*
 * Draws one forum's settings as five tabs over a shared ForumSettingsViewModel. Each tab reads the
 * view model's single state flow and calls its methods. Text fields are refilled from that state
 * only when the loaded value changes, so typing is not overwritten by ordinary recomposition. The
 * outer screen shows any error from the latest action above whichever tab is open. It leaves the
 * screen through onGone once the state reports the forum deleted or unsubscribed.
 */
package org.telvara.forums.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.forums.R
import org.telvara.forums.api.AiSettings

/** A forum's settings: general (rename, RSS, unsubscribe, delete), access rules, members, AI and banner. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForumSettingsScreen(onBack: () -> Unit, onGone: () -> Unit, viewModel: ForumSettingsViewModel = hiltViewModel()) {
    // Every tab collects the same flow, so a change made from one tab shows in all of them.
    val uiState = viewModel.uiState.collectAsState()
    val tab = remember { mutableStateOf(0) }
    // The deleted flag is set both by delete and by unsubscribe. The keyed-on-Unit effect calls
    // onGone once, on the composition in which the flag first reads true.
    if (uiState.value.deleted) LaunchedEffect(Unit) { onGone() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.forums_settings_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The order of titles here must match the index order of the when below: 0 general, 1
            // access, 2 members, 3 AI, 4 banner.
            ScrollableTabRow(selectedTabIndex = tab.value) {
                listOf(R.string.forums_tab_general, R.string.forums_tab_access, R.string.forums_tab_members, R.string.forums_tab_ai, R.string.forums_tab_banner).forEachIndexed { i, title ->
                    Tab(selected = tab.value == i, onClick = { tab.value = i }, text = { Text(stringResource(title)) })
                }
            }
            // The error is cleared by the view model at the start of the next action, so it stays
            // until another action runs.
            uiState.value.error?.let { Text(it.userMessage(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            when (tab.value) {
                0 -> GeneralTab(viewModel)
                1 -> AccessTab(viewModel)
                2 -> MembersTab(viewModel)
                3 -> AiTab(viewModel)
                else -> BannerTab(viewModel)
            }
        }
    }
}

@Composable
private fun GeneralTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    // The field keeps its own text. It is refilled from state only by the effect below.
    val name = rememberTextFieldState()
    val confirmDelete = remember { mutableStateOf(false) }
    // Keyed on the loaded name, so a reload or a successful rename refills the field, while the
    // user's edits stay until that name changes.
    LaunchedEffect(uiState.value.forum.name) { name.setTextAndPlaceCursorAtEnd(uiState.value.forum.name) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        OutlinedTextField(state = name, label = { Text(stringResource(R.string.forums_settings_rename_label)) }, modifier = Modifier.fillMaxWidth())
        // Save is disabled for a blank field. The view model trims the name before sending it and
        // before storing it.
        TextButton(onClick = { viewModel.rename(name.text.toString()) }, enabled = name.text.isNotBlank()) { Text(stringResource(R.string.forums_settings_save)) }
        // rssUrl stays empty until loadRss or regenerateRss has fetched a feed address.
        Text(uiState.value.rssUrl)
        Row {
            TextButton(onClick = { viewModel.loadRss() }) { Text(stringResource(R.string.forums_settings_rss_show)) }
            TextButton(onClick = { viewModel.regenerateRss() }) { Text(stringResource(R.string.forums_settings_rss_regenerate)) }
        }
        TextButton(onClick = { viewModel.clearNotifications() }) { Text(stringResource(R.string.forums_settings_clear_notifications)) }
        TextButton(onClick = { viewModel.unsubscribe() }) { Text(stringResource(R.string.forums_settings_unsubscribe)) }
        // Delete only opens the confirmation; deleteForum runs from the dialog's confirm.
        TextButton(onClick = { confirmDelete.value = true }) { Text(stringResource(R.string.forums_settings_delete)) }
    }
    if (confirmDelete.value) {
        // Both confirm and dismiss close the dialog. Confirm closes it before deleteForum starts,
        // so a second tap cannot queue a second delete.
        ConfirmDialog(
            title = stringResource(R.string.forums_settings_delete_title),
            message = stringResource(R.string.forums_settings_delete_message),
            confirmLabel = stringResource(R.string.forums_post_delete),
            onConfirm = {
                confirmDelete.value = false
                viewModel.deleteForum()
            },
            onDismiss = { confirmDelete.value = false },
            destructive = true,
        )
    }
}

@Composable
private fun MembersTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    val query = rememberTextFieldState()
    // Filtering is redone on every recomposition with a case-insensitive substring test. An empty
    // query matches every member.
    val members = uiState.value.members.filter { it.name.contains(query.text, ignoreCase = true) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item { OutlinedTextField(state = query, label = { Text(stringResource(R.string.forums_members_search)) }, modifier = Modifier.fillMaxWidth()) }
        // The empty notice covers both a forum with no members and a query that matches none.
        if (members.isEmpty()) item { Text(stringResource(R.string.forums_members_empty), Modifier.padding(vertical = 16.dp)) }
        // Rows are placed by index, with no key.
        items(members.size) { i -> ListItem(headlineContent = { Text(members[i].name) }) }
    }
}

@Composable
private fun AiTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    val saved = uiState.value.ai
    // Keyed on the saved settings, so the chosen mode resets to the stored one whenever a load or
    // save replaces them.
    val mode = remember(saved) { mutableStateOf(saved.mode) }
    val postPrompt = rememberTextFieldState()
    val commentPrompt = rememberTextFieldState()
    // Both prompt fields are refilled together each time the saved settings object changes.
    LaunchedEffect(saved) {
        postPrompt.setTextAndPlaceCursorAtEnd(saved.postPrompt)
        commentPrompt.setTextAndPlaceCursorAtEnd(saved.commentPrompt)
    }
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.forums_ai_mode_heading))
        Row {
            // Only "off" and "tag" are offered. A stored mode with any other value shows no chip
            // selected until one is picked.
            listOf("off" to R.string.forums_ai_mode_off, "tag" to R.string.forums_ai_mode_tag).forEach { (m, text) ->
                FilterChip(mode.value == m, { mode.value = m }, { Text(stringResource(text)) }, Modifier.padding(end = 8.dp))
            }
        }
        OutlinedTextField(state = postPrompt, label = { Text(stringResource(R.string.forums_ai_post_prompt_label)) }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(state = commentPrompt, label = { Text(stringResource(R.string.forums_ai_comment_prompt_label)) }, modifier = Modifier.fillMaxWidth())
        // Saves the mode and both prompts as one AiSettings; the prompts are sent untrimmed.
        TextButton(onClick = {
            viewModel.saveAi(AiSettings(mode.value, postPrompt.text.toString(), commentPrompt.text.toString()))
        }) { Text(stringResource(R.string.forums_settings_save)) }
    }
}

@Composable
private fun BannerTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    val banner = rememberTextFieldState()
    // Refills the field whenever the stored banner changes, including after this tab's own save.
    LaunchedEffect(uiState.value.banner) { banner.setTextAndPlaceCursorAtEnd(uiState.value.banner) }
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.forums_banner_description))
        OutlinedTextField(state = banner, label = { Text(stringResource(R.string.forums_banner_placeholder)) }, modifier = Modifier.fillMaxWidth())
        // The banner is trimmed before saving, and an empty result is saved as is.
        TextButton(onClick = { viewModel.saveBanner(banner.text.toString().trim()) }) { Text(stringResource(R.string.forums_settings_save)) }
    }
}

@Composable
private fun AccessTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    // The picker's state lives here and is not reset on a tab switch. For example, the "*" picked
    // on the third tab is still selected after moving back to users.
    val selectedTab = remember { mutableStateOf(0) }
    val selectedSubject = remember { mutableStateOf("") }
    val selectedName = remember { mutableStateOf("") }
    // The level starts at "post", which is the level granted if no chip is touched.
    val level = remember { mutableStateOf("post") }
    val query = rememberTextFieldState()
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        val rules = uiState.value.rules
        // Rows are keyed by rule subject, which Compose requires to be unique, so two rules for
        // the same subject in rules would fail.
        items(rules.size, key = { rules[it].subject }, contentType = ItemContentTypeAt({ "rule" }, rules)) { index ->
            AccessRuleItem(rules, viewModel)(this, index)
        }
        item {
            Column {
                // The picker's own tabs: 0 users, 1 groups, 2 the "*" subject.
                TabRow(selectedTabIndex = selectedTab.value) { AddAccessDialogTabs(selectedTab, selectedSubject, selectedName)() }
                if (selectedTab.value == 0) {
                    OutlinedTextField(state = query, label = { Text(stringResource(R.string.forums_access_search_users)) }, modifier = Modifier.fillMaxWidth())
                    // The search runs only on the button press, not as the user types. Results
                    // land in userSearchResults for the user list below.
                    TextButton(onClick = { viewModel.searchUsers(query.text.toString()) }) { Text(stringResource(R.string.forums_list_search)) }
                    AddAccessDialogUserList(uiState, selectedSubject, selectedName)(this)
                } else if (selectedTab.value == 1) {
                    // This effect leaves composition on every switch away, so groups are fetched
                    // again each time the group tab is entered.
                    LaunchedEffect(Unit) { viewModel.loadGroups() }
                    if (uiState.value.groups.isEmpty()) Text(stringResource(R.string.forums_access_no_groups), Modifier.padding(vertical = 8.dp))
                    // A group's subject is "@" followed by its id; for example id "g1" gives
                    // "@g1".
                    uiState.value.groups.forEach { group ->
                        TextButton(onClick = { selectedSubject.value = "@" + group.id; selectedName.value = group.name }, Modifier.fillMaxWidth()) { UserButtonLabel(group)(this) }
                    }
                } else if (selectedTab.value == 2) {
                    // Entering the third tab selects "*" without setting a name, so the add button
                    // shows whatever name was picked before.
                    LaunchedEffect(Unit) { selectedSubject.value = "*" }
                }
                // Scrolls sideways so all six level chips fit on narrow screens.
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    Text(stringResource(R.string.forums_access_level), Modifier.padding(end = 8.dp, top = 16.dp))
                    listOf(
                        "view" to R.string.forums_access_level_view, "vote" to R.string.forums_access_level_vote, "comment" to R.string.forums_access_level_comment,
                        "post" to R.string.forums_access_level_post, "moderate" to R.string.forums_access_level_moderate, "none" to R.string.forums_access_level_none,
                    ).forEach { (l, text) -> FilterChip(level.value == l, { level.value = l }, { Text(stringResource(text)) }, Modifier.padding(end = 8.dp)) }
                }
                // Enabled only once a subject has been picked. A successful grant reloads the
                // rules list.
                TextButton(
                    onClick = { viewModel.grantAccess(selectedSubject.value, level.value) },
                    enabled = selectedSubject.value.isNotEmpty(),
                ) { Text(stringResource(R.string.forums_access_add) + " " + selectedName.value) }
            }
        }
    }
}
