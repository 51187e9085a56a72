/*
 * Shows and edits who can reach a wiki. AccessTabViewModel loads the owner, the current rules and
 * the group list from WikisRepository into one AccessTabUiState, and AccessTab draws them as a
 * single lazy list. Every change goes through grant or revoke. These call the repository, post a
 * TabMessage and, on success, reload the rules, so the list follows the server rather than a local
 * edit. New subjects are added in one of two modes: a user search that answers per keystroke, or a
 * fixed list of anyone, signed-in users and groups. Messages travel over a buffered channel, and
 * ForwardMessages turns them into snackbars on the hub.
 */
package org.telvara.wikis.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.model.AccessRule
import org.telvara.wikis.R
import org.telvara.wikis.api.Group
import org.telvara.wikis.model.User
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * level is the one picked in the add section and applies only to new grants. query and users
 * belong to the user search, and users is emptied whenever a grant succeeds.
 */
data class AccessTabUiState(
    val rules: List<AccessRule> = emptyList(),
    val owner: String = "",
    val groups: List<Group> = emptyList(),
    val query: String = "",
    val users: List<User> = emptyList(),
    val level: String = "view",
)

/** Who may see or edit the wiki: users, groups, anyone ("*") and signed-in users ("+"). */
@HiltViewModel
class AccessTabViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * Read from the navigation arguments; an absent argument leaves an empty id, which is still
     * passed to the repository.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""

    private val _uiState = MutableStateFlow(AccessTabUiState())
    val uiState: StateFlow<AccessTabUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so send suspends only when the buffer is full. receiveAsFlow hands each message to
     * a single collector, and messages sent before a collector arrives wait in the buffer.
     */
    private val _messages = Channel<TabMessage>(Channel.BUFFERED)
    val messages: Flow<TabMessage> = _messages.receiveAsFlow()

    /**
     * The rules and the groups load in two separate coroutines, so either can finish first and
     * either can fail alone. A failed group load leaves groups empty, which the groups mode shows
     * as the no-groups text.
     */
    init {
        load()
        viewModelScope.launch {
            try {
                val groups = repository.groups()
                _uiState.update { it.copy(groups = groups) }
            } catch (e: Exception) {
                _messages.send(TabMessage(org.telvara.android.R.string.error_request_failed))
            }
        }
    }

    /**
     * Replaces rules and owner together from one repository answer. It runs at start and after
     * each successful grant or revoke, and a failure keeps the previous rules on screen.
     */
    fun load() {
        viewModelScope.launch {
            try {
                val access = repository.access(wikiId)
                _uiState.update { it.copy(rules = access.rules, owner = access.owner) }
            } catch (e: Exception) {
                _messages.send(TabMessage(org.telvara.android.R.string.error_request_failed))
            }
        }
    }

    fun setLevel(level: String) = _uiState.update { it.copy(level = level) }

    /**
     * The query is stored at once so the field echoes each keystroke, then each call starts its
     * own search coroutine and none is cancelled. A blank query clears the results without a
     * request, and a failed request counts as no matches.
     */
    fun search(query: String) {
        _uiState.update { it.copy(query = query) }
        // The match check compares the untrimmed query. Typing "an" then "ann" starts two
        // searches; if the "an" answer arrives last it is dropped, because the state now holds
        // "ann". A successful grant resets query to an empty string, so any search still running
        // then is dropped too.
        viewModelScope.launch {
            val users = if (query.isBlank()) emptyList() else try {
                repository.searchUsers(query.trim())
            } catch (e: Exception) {
                emptyList()
            }
            // A later keystroke's answer wins over this one.
            _uiState.update { if (it.query == query) it.copy(users = users) else it }
        }
    }

    /** Grants [subject] a level, or changes the level it has. */
    fun grant(subject: String, level: String = _uiState.value.level) {
        // The default level is read from the state at the moment grant is called, so a tap on a
        // search result or subject row uses whichever chip is selected then. The rule menu passes
        // its level explicitly.
        viewModelScope.launch {
            try {
                repository.setAccess(wikiId, subject, level)
                // The search is cleared only after the server accepts, so on failure the results
                // stay visible for another try.
                _uiState.update { it.copy(query = "", users = emptyList()) }
                _messages.send(TabMessage(R.string.wikis_access_set_success))
                // load starts its own coroutine, so the success message is queued before the
                // refreshed rules arrive.
                load()
            } catch (e: Exception) {
                _messages.send(TabMessage(R.string.wikis_access_set_failed, userMessage(e.toMochiError())))
            }
        }
    }

    /**
     * Removes the subject's rule and, unlike grant, leaves the user search untouched.
     */
    fun revoke(subject: String) {
        viewModelScope.launch {
            try {
                repository.revokeAccess(wikiId, subject)
                _messages.send(TabMessage(R.string.wikis_access_revoke_success))
                load()
            } catch (e: Exception) {
                _messages.send(TabMessage(R.string.wikis_access_revoke_failed, userMessage(e.toMochiError())))
            }
        }
    }
}

/**
 * Pairs each level string sent to the server with its label. The same order drives both the chip
 * row and each rule's change-level menu, and it includes none.
 */
private val LEVELS = listOf("none" to R.string.wikis_access_level_none, "view" to R.string.wikis_access_level_view, "edit" to R.string.wikis_access_level_edit)

/**
 * Unknown levels fall back to the none label: a rule whose operation is "admin" would show as
 * None.
 */
@Composable
private fun levelLabel(level: String) = stringResource(LEVELS.firstOrNull { it.first == level }?.second ?: R.string.wikis_access_level_none)

/**
 * The two special subjects get fixed labels. Any other subject shows the name the server returned,
 * or the raw subject string when that name is null.
 */
@Composable
private fun subjectName(rule: AccessRule) = when (rule.subject) {
    "*" -> stringResource(R.string.wikis_access_subject_anyone)
    "+" -> stringResource(R.string.wikis_access_subject_authenticated)
    else -> rule.name ?: rule.subject
}

/**
 * Everything sits in one LazyColumn, so every item key must be unique across sections. The rule-,
 * user- and group- prefixes stop a user row and a rule row for the same id from clashing.
 */
@Composable
fun AccessTab(model: WikiSettingsViewModel, viewModel: AccessTabViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Held in this composition, not in the view model; it selects the users or groups mode of the
    // add section.
    var addingGroups by remember { mutableStateOf(false) }
    ForwardMessages(viewModel.messages, model)
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            ListItem(
                headlineContent = { Text(state.owner) },
                supportingContent = { Text(stringResource(R.string.wikis_access_owner_label)) },
            )
        }
        // Each row's menu flag is remembered under the row's key, so it stays with the rule's
        // subject when the list reloads and reorders.
        items(state.rules, key = { "rule-" + it.subject }) { rule ->
            var menu by remember { mutableStateOf(false) }
            ListItem(
                headlineContent = { Text(subjectName(rule)) },
                supportingContent = { Text(levelLabel(rule.operation)) },
                trailingContent = {
                    Row {
                        Box {
                            IconButton(onClick = { menu = true }) { Icon(Icons.Default.Edit, stringResource(R.string.wikis_access_change_level)) }
                            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                                // Picking a level, even the one the rule already has, calls grant
                                // for that subject with that level. Choosing none sends none as a
                                // level rather than revoking.
                                LEVELS.forEach { (level, label) ->
                                    DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = {
                                        menu = false
                                        viewModel.grant(rule.subject, level)
                                    })
                                }
                            }
                        }
                        // Revokes at once, with no confirmation dialog.
                        IconButton(onClick = { viewModel.revoke(rule.subject) }) {
                            Icon(Icons.Default.Delete, stringResource(org.telvara.android.R.string.access_revoke))
                        }
                    }
                },
            )
        }
        item {
            HorizontalDivider()
            Text(
                stringResource(R.string.wikis_access_add_action),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(16.dp),
            )
            Row(Modifier.padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.wikis_access_level_label), Modifier.padding(end = 8.dp, top = 16.dp))
                // The selected chip only sets the level for later grants; existing rules keep
                // their levels.
                LEVELS.forEach { (level, label) ->
                    FilterChip(
                        selected = state.level == level,
                        onClick = { viewModel.setLevel(level) },
                        label = { Text(stringResource(label)) },
                        modifier = Modifier.padding(end = 4.dp),
                    )
                }
            }
            // Index 0 is the user search and index 1 the groups list, matching the order of the
            // two tabs below.
            TabRow(selectedTabIndex = if (addingGroups) 1 else 0) {
                Tab(selected = !addingGroups, onClick = { addingGroups = false }, text = { Text(stringResource(R.string.wikis_access_tab_users)) })
                Tab(selected = addingGroups, onClick = { addingGroups = true }, text = { Text(stringResource(R.string.wikis_access_tab_groups)) })
            }
        }
        if (!addingGroups) {
            item {
                OutlinedTextField(
                    value = state.query,
                    onValueChange = viewModel::search,
                    label = { Text(stringResource(R.string.wikis_access_add_subject_label)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                )
            }
            // Tapping a result grants that user's id at the chip's current level, and the results
            // vanish once the grant succeeds.
            items(state.users, key = { "user-" + it.id }) { user ->
                ListItem(headlineContent = { Text(user.name) }, modifier = Modifier.clickable { viewModel.grant(user.id) })
            }
        } else {
            // The special subjects are offered ahead of the groups and keyed by their bare
            // symbols.
            val subjects = listOf(
                "*" to R.string.wikis_access_subject_anyone,
                "+" to R.string.wikis_access_subject_authenticated,
            )
            items(subjects, key = { it.first }) { (subject, label) -> SubjectRow(stringResource(label)) { viewModel.grant(subject) } }
            // Group subjects are sent as the group id prefixed with @.
            items(state.groups, key = { "group-" + it.id }) { group -> SubjectRow(group.name) { viewModel.grant("@" + group.id) } }
            // Only the groups are checked, so the anyone and signed-in rows stay above this
            // message.
            if (state.groups.isEmpty()) {
                item { Text(stringResource(R.string.wikis_access_no_groups), Modifier.padding(16.dp)) }
            }
        }
    }
}

/**
 * The whole row is the add target; the plus icon only carries the accessibility label.
 */
@Composable
private fun SubjectRow(name: String, onAdd: () -> Unit) {
    ListItem(
        headlineContent = { Text(name) },
        trailingContent = { Icon(Icons.Default.Add, stringResource(org.telvara.android.R.string.common_add)) },
        modifier = Modifier.clickable(onClick = onAdd),
    )
}
