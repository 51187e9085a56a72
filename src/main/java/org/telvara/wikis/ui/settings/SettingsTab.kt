/*
 * Edits a wiki's own settings: its name, its home page, syncing with a source, and deleting it.
 * SettingsTabViewModel loads name and home into SettingsTabUiState and keeps edits there as the
 * user types. It sends them to WikisRepository only when a save is pressed, and every call sets
 * isBusy, which disables all action buttons until it ends. Results go out as TabMessages, which
 * the shared ForwardMessages turns into snackbars on the hub's WikiSettingsViewModel. Saves
 * refresh the hub through the onSaved callback, and a successful delete sets deleted, which makes
 * the screen toast and navigate back.
 */
package org.telvara.wikis.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.api.toMochiError
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.wikis.R
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * name and home hold the field values being edited, not the saved ones. deleted becomes true only
 * after the server has removed the wiki.
 */
data class SettingsTabUiState(val name: String = "", val home: String = "", val isBusy: Boolean = false, val deleted: Boolean = false)

/** A message for the hub's snackbar: a string, with an error's text as its argument where it has one. */
data class TabMessage(val res: Int, val arg: String? = null)

/** Rename, home page, sync with the source, and deleting the wiki. */
@HiltViewModel
class SettingsTabViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * An absent wikiId argument leaves an empty id.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""

    private val _uiState = MutableStateFlow(SettingsTabUiState())
    val uiState: StateFlow<SettingsTabUiState> = _uiState.asStateFlow()

    private val _messages = Channel<TabMessage>(Channel.BUFFERED)
    val messages: Flow<TabMessage> = _messages.receiveAsFlow()

    /**
     * Loads the stored name and home once; a failure leaves both fields empty and posts a generic
     * error.
     */
    init {
        viewModelScope.launch {
            try {
                val settings = repository.settings(wikiId)
                _uiState.update { it.copy(name = settings.name, home = settings.home) }
            } catch (e: Exception) {
                _messages.send(TabMessage(org.telvara.android.R.string.error_request_failed))
            }
        }
    }

    /**
     * Only the local field changes; nothing is sent until rename or saveHome.
     */
    fun setName(name: String) = _uiState.update { it.copy(name = name) }

    fun setHome(home: String) = _uiState.update { it.copy(home = home) }

    /** Renames the wiki; [onSaved] runs once the server holds the new name. */
    fun rename(onSaved: () -> Unit) {
        // Checks run on the trimmed name in this order: empty, longer than MAX_NAME, then any < or
        // >. For example, "  Notes  " is saved as "Notes", while a name of 101 characters gets the
        // too-long message.
        val name = _uiState.value.name.trim()
        val invalid = when {
            name.isEmpty() -> R.string.wikis_settings_name_required
            name.length > MAX_NAME -> R.string.wikis_settings_name_too_long
            name.any { it in "<>" } -> R.string.wikis_settings_name_invalid_char
            else -> null
        }
        if (invalid != null) {
            // trySend is used because this runs outside a coroutine. It returns at once and, with
            // a buffered channel, fails only when the buffer is full. Invalid input never sets
            // isBusy.
            _messages.trySend(TabMessage(invalid))
            return
        }
        save(mapOf("name" to name), R.string.wikis_settings_name_saved, R.string.wikis_settings_name_save_failed, onSaved)
    }

    /**
     * Whitespace is trimmed first, then slashes at both ends, so " /docs/start/ " becomes
     * "docs/start". No other check is made, so an empty value is sent too.
     */
    fun saveHome(onSaved: () -> Unit) = save(
        mapOf("home" to _uiState.value.home.trim().trim('/')),
        R.string.wikis_settings_home_saved,
        R.string.wikis_settings_home_save_failed,
        onSaved,
    )

    /**
     * isBusy is set before the coroutine starts, so the buttons disable before the request goes
     * out, and it is cleared after either outcome. onSaved runs only after the server accepts the
     * values and the success message is queued.
     */
    private fun save(values: Map<String, String>, saved: Int, failed: Int, onSaved: () -> Unit) {
        _uiState.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            try {
                repository.setSettings(wikiId, values)
                _messages.send(TabMessage(saved))
                onSaved()
            } catch (e: Exception) {
                _messages.send(TabMessage(failed, userMessage(e.toMochiError())))
            }
            _uiState.update { it.copy(isBusy = false) }
        }
    }

    /**
     * A sync can fail in two ways: the repository answers with ok false and its own message, or
     * the call throws and the error's text is used.
     */
    fun sync() {
        _uiState.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            try {
                val result = repository.sync(wikiId)
                _messages.send(if (result.ok) TabMessage(R.string.wikis_settings_sync_success) else TabMessage(R.string.wikis_settings_sync_failed, result.message))
            } catch (e: Exception) {
                _messages.send(TabMessage(R.string.wikis_settings_sync_failed, userMessage(e.toMochiError())))
            }
            _uiState.update { it.copy(isBusy = false) }
        }
    }

    /**
     * On success, deleted is set instead of posting a message, since the screen leaves. On
     * failure, the busy flag is cleared and the error is posted.
     */
    fun delete() {
        _uiState.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            try {
                repository.deleteWiki(wikiId)
                _uiState.update { it.copy(isBusy = false, deleted = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isBusy = false) }
                _messages.send(TabMessage(R.string.wikis_settings_delete_failed, userMessage(e.toMochiError())))
            }
        }
    }

    /**
     * The limit counts the characters of the trimmed name.
     */
    companion object {
        const val MAX_NAME = 100
    }
}

/** Shows a tab's messages in the hub's snackbar. */
@Composable
internal fun ForwardMessages(messages: Flow<TabMessage>, model: WikiSettingsViewModel) {
    // Context is captured here because getString needs it and the collection runs in a coroutine
    // outside composition.
    val context = LocalContext.current
    // Keyed on the flow, so collecting restarts only when a different flow is passed. A message
    // with no argument is formatted with an empty string, which a string without a placeholder
    // ignores.
    LaunchedEffect(messages) {
        messages.collect { model.show(WikiSettingsSnackbar.Snackbar(context.getString(it.res, it.arg.orEmpty()))) }
    }
}

@Composable
fun SettingsTab(
    navController: NavController,
    model: WikiSettingsViewModel,
    onNavigateBack: () -> Unit,
    viewModel: SettingsTabViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val hub by model.uiState.collectAsState()
    // The hub's wiki may be null; the fingerprint line, the subscription section and the name in
    // the delete prompt all allow for that.
    val wiki = hub.wiki
    val context = LocalContext.current
    var confirmDelete by remember { mutableStateOf(false) }
    ForwardMessages(viewModel.messages, model)
    // Keyed on deleted, so the toast and the back navigation run once, when it turns true.
    LaunchedEffect(state.deleted) {
        if (state.deleted) {
            // A toast, as the screen (and the hub's snackbar) leaves at once.
            Toast.makeText(context, R.string.wikis_settings_delete_success, Toast.LENGTH_SHORT).show()
            onNavigateBack()
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.wikis_settings_section_identity), style = MaterialTheme.typography.titleMedium)
        // Renaming passes model::load as the callback, so the hub reloads its wiki once the new
        // name is stored.
        OutlinedTextField(
            value = state.name,
            onValueChange = viewModel::setName,
            label = { Text(stringResource(R.string.wikis_settings_field_name)) },
            singleLine = true,
            trailingIcon = {
                IconButton(onClick = { viewModel.rename(model::load) }, enabled = !state.isBusy) {
                    Icon(Icons.Default.Check, stringResource(R.string.wikis_settings_name_save_cd))
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(stringResource(R.string.wikis_settings_field_entity_id) + ": " + viewModel.wikiId, style = MaterialTheme.typography.bodySmall)
        wiki?.fingerprint?.let { Text(stringResource(R.string.wikis_settings_field_fingerprint) + ": " + it, style = MaterialTheme.typography.bodySmall) }

        Text(stringResource(R.string.wikis_settings_section_home), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = state.home,
            onValueChange = viewModel::setHome,
            label = { Text(stringResource(R.string.wikis_settings_field_home_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedButton(onClick = { viewModel.saveHome(model::load) }, enabled = !state.isBusy) {
            Text(stringResource(R.string.wikis_settings_home_save))
        }

        // The subscription section and its sync button appear only for a wiki that has a source.
        wiki?.source?.let { source ->
            Text(stringResource(R.string.wikis_settings_section_subscription), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.wikis_settings_field_source) + ": " + source)
            OutlinedButton(onClick = viewModel::sync, enabled = !state.isBusy) { Text(stringResource(R.string.wikis_settings_action_sync)) }
        }

        Text(stringResource(R.string.wikis_settings_section_delete), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.wikis_settings_delete_description))
        // Opens a confirmation first; only confirming calls delete.
        Button(
            onClick = { confirmDelete = true },
            enabled = !state.isBusy,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
        ) { Text(stringResource(R.string.wikis_settings_delete_action)) }
    }
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.wikis_settings_delete_confirm_title),
            message = stringResource(R.string.wikis_settings_delete_confirm_message, wiki?.name.orEmpty()),
            confirmLabel = stringResource(R.string.wikis_settings_delete_action),
            onConfirm = {
                confirmDelete = false
                viewModel.delete()
            },
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}
