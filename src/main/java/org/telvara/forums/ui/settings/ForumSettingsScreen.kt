package org.telvara.forums.ui.settings

import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.forums.R

/** A forum's settings: general (rename, unsubscribe, delete), access rules and members. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForumSettingsScreen(onBack: () -> Unit, onGone: () -> Unit, viewModel: ForumSettingsViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val tab = remember { mutableStateOf(0) }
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
            TabRow(selectedTabIndex = tab.value) {
                listOf(R.string.forums_tab_general, R.string.forums_tab_access, R.string.forums_tab_members).forEachIndexed { i, title ->
                    Tab(selected = tab.value == i, onClick = { tab.value = i }, text = { Text(stringResource(title)) })
                }
            }
            when (tab.value) {
                0 -> GeneralTab(viewModel)
                1 -> AccessTab(viewModel)
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    items(uiState.value.members.size) { i -> ListItem(headlineContent = { Text(uiState.value.members[i].name) }) }
                }
            }
        }
    }
}

@Composable
private fun GeneralTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    val name = rememberTextFieldState()
    LaunchedEffect(uiState.value.forum.name) { name.setTextAndPlaceCursorAtEnd(uiState.value.forum.name) }
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(state = name, label = { Text(stringResource(R.string.forums_settings_rename_label)) }, modifier = Modifier.fillMaxWidth())
        TextButton(onClick = { viewModel.rename(name.text.toString()) }, enabled = name.text.isNotBlank()) { Text(stringResource(R.string.forums_settings_save)) }
        TextButton(onClick = { viewModel.unsubscribe() }) { Text(stringResource(R.string.forums_settings_unsubscribe)) }
        TextButton(onClick = { viewModel.deleteForum() }) { Text(stringResource(R.string.forums_settings_delete)) }
    }
}

@Composable
private fun AccessTab(viewModel: ForumSettingsViewModel) {
    val uiState = viewModel.uiState.collectAsState()
    val selectedTab = remember { mutableStateOf(0) }
    val selectedSubject = remember { mutableStateOf("") }
    val selectedName = remember { mutableStateOf("") }
    val query = rememberTextFieldState()
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        val rules = uiState.value.rules
        items(rules.size, key = { rules[it].subject }, contentType = ItemContentTypeAt({ "rule" }, rules)) { index ->
            AccessRuleItem(rules, viewModel)(this, index)
        }
        item {
            Column {
                TabRow(selectedTabIndex = selectedTab.value) { AddAccessDialogTabs(selectedTab, selectedSubject, selectedName)() }
                if (selectedTab.value == 0) {
                    OutlinedTextField(state = query, label = { Text(stringResource(R.string.forums_access_search_users)) }, modifier = Modifier.fillMaxWidth())
                    TextButton(onClick = { viewModel.searchUsers(query.text.toString()) }) { Text(stringResource(R.string.forums_list_search)) }
                    AddAccessDialogUserList(uiState, selectedSubject, selectedName)(this)
                } else if (selectedTab.value == 2) {
                    LaunchedEffect(Unit) { selectedSubject.value = "*" }
                }
                TextButton(
                    onClick = { viewModel.grantAccess(selectedSubject.value, "post") },
                    enabled = selectedSubject.value.isNotEmpty(),
                ) { Text(stringResource(R.string.forums_access_add) + " " + selectedName.value) }
            }
        }
    }
}
