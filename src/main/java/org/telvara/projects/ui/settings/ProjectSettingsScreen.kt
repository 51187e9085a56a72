/*
 * Shows and edits one project's settings: its name, its access rules, its people list and its
 * deletion. The view model takes the project id from the saved navigation arguments, loads
 * project, rules and people once when built, and each action calls the repository and writes the
 * result into one state flow. Every repository call goes through the private launch helper, which
 * turns any exception into the state's error instead of letting it escape. The screen draws from
 * that state and, once deleted turns true, calls onDeleted and leaves navigation to the caller.
 */
package org.telvara.projects.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.model.AccessRule
import org.telvara.android.ui.components.AccessRuleCard
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.projects.R
import org.telvara.projects.model.Person
import org.telvara.projects.model.Project
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

/**
 * deleted is set only after the repository delete returns, and the screen reacts to it by leaving.
 */
data class ProjectSettingsUiState(
    val project: Project? = null,
    val rules: List<AccessRule> = emptyList(),
    val people: List<Person> = emptyList(),
    val deleted: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class ProjectSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ProjectsRepository,
) : ViewModel() {
    /**
     * A missing argument yields an empty id, which is then used in every repository call.
     */
    val projectId: String = savedStateHandle["projectId"] ?: ""

    private val _uiState = MutableStateFlow(ProjectSettingsUiState())
    val uiState: StateFlow<ProjectSettingsUiState> = _uiState.asStateFlow()

    init {
        // The three loads run in sequence in one coroutine and the state is written once at the
        // end. If any of them throws, project stays null and the screen shows only the error.
        launch {
            val project = repository.info(projectId).project
            _uiState.update { it.copy(project = project, rules = repository.access(projectId), people = repository.people(projectId)) }
        }
    }

    fun setAccess(subject: String, operation: String) = launch {
        val rules = repository.setAccess(projectId, subject, operation)
        // The server returns the new rule list, and people is fetched again after each rule change
        // so both lists come from the server.
        _uiState.update { it.copy(rules = rules, people = repository.people(projectId)) }
    }

    fun revoke(subject: String) = launch {
        val rules = repository.revokeAccess(projectId, subject)
        _uiState.update { it.copy(rules = rules, people = repository.people(projectId)) }
    }

    fun rename(name: String) = launch {
        val project = repository.rename(projectId, name)
        // The project returned by the server replaces the held one. Because the name field is
        // remembered by project.name, it resets to the saved name.
        _uiState.update { it.copy(project = project) }
    }

    fun delete() = launch {
        repository.delete(projectId)
        _uiState.update { it.copy(deleted = true) }
    }

    /**
     * Only failures write error, so a message from an earlier failure stays in state after later
     * calls succeed.
     */
    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}

/** A project's name, who has which access, and deleting it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectSettingsScreen(onBack: () -> Unit, onDeleted: () -> Unit, viewModel: ProjectSettingsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    var confirmDelete by remember { mutableStateOf(false) }
    if (state.deleted) {
        // Keyed on Unit, so onDeleted runs once while this branch stays in composition, not on
        // every recomposition.
        androidx.compose.runtime.LaunchedEffect(Unit) { onDeleted() }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.projects_settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back)) }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The error is shown above the form. While project is still null the rest of the
            // column is skipped, so a failed first load shows only the error.
            state.error?.let { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) }
            val project = state.project ?: return@Column
            // Keyed on project.name, so the edit buffer restarts from the server's name whenever
            // that name changes, for example after a rename.
            var name by remember(project.name) { mutableStateOf(project.name) }
            Text(stringResource(R.string.projects_settings_tab_general), style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.projects_create_name)) }, singleLine = true)
            // Enabled only for non-blank text that differs from the saved name. The comparison is
            // untrimmed, so "Alpha " against "Alpha" enables the button, and the trimmed value is
            // sent.
            Button(onClick = { viewModel.rename(name.trim()) }, enabled = name.isNotBlank() && name != project.name) {
                Text(stringResource(R.string.projects_settings_save))
            }
            Text(stringResource(R.string.projects_settings_tab_access), style = MaterialTheme.typography.titleSmall)
            state.rules.forEach { rule ->
                if (rule.operation == "owner") {
                    // Owner rules get a plain line with no revoke action; the name falls back to
                    // the subject when it is null.
                    Text("${rule.name ?: rule.subject}: ${accessLabel(rule.operation)}")
                } else {
                    AccessRuleCard(rule, levelLabel = { accessLabel(it) }, onRevoke = { viewModel.revoke(rule.subject) })
                }
            }
            var subject by remember { mutableStateOf("") }
            // New rules start at write level, and owner is not among the offered levels.
            var level by remember { mutableStateOf("write") }
            OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.projects_access_user_fingerprint)) }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("view", "comment", "write", "design").forEach { FilterChip(level == it, { level = it }, { Text(accessLabel(it)) }) }
            }
            // The subject field clears at once, before the server answers; the chosen level stays
            // for the next entry.
            Button(onClick = { viewModel.setAccess(subject.trim(), level); subject = "" }, enabled = subject.isNotBlank()) {
                Text(stringResource(org.telvara.android.R.string.common_add))
            }
            Text(stringResource(R.string.projects_settings_tab_people), style = MaterialTheme.typography.titleSmall)
            if (state.people.isEmpty()) Text(stringResource(R.string.projects_people_empty))
            // A person with an empty name is shown by id.
            state.people.forEach { Text(it.name.ifEmpty { it.id }) }
            Text(stringResource(R.string.projects_settings_danger_zone), style = MaterialTheme.typography.titleSmall)
            OutlinedButton(onClick = { confirmDelete = true }) { Text(stringResource(R.string.projects_settings_delete_project)) }
        }
    }
    // Drawn outside the Scaffold. Confirming closes it before delete starts, and leaving the
    // screen waits for the deleted flag.
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.projects_settings_delete_confirm_title),
            message = stringResource(R.string.projects_settings_delete_confirm_message),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = {
                confirmDelete = false
                viewModel.delete()
            },
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}

/**
 * Maps an operation to its label; any value not listed, such as "admin", gets the "none" label.
 */
@Composable
private fun accessLabel(operation: String): String = stringResource(
    when (operation) {
        "owner" -> R.string.projects_access_level_owner
        "design" -> R.string.projects_access_level_design
        "write" -> R.string.projects_access_level_write
        "comment" -> R.string.projects_access_level_comment
        "view" -> R.string.projects_access_level_view
        else -> R.string.projects_access_level_none
    },
)
