/*
 * Lists the servers that hold a copy of this wiki and lets the user remove one after confirming.
 * ReplicasTabViewModel loads the list when it is created and reloads it after each successful
 * removal. It posts results as TabMessages, which ForwardMessages shows in the hub's snackbar. The
 * composable keeps the replica awaiting confirmation as local state and draws the list from the
 * view model's flow.
 */
package org.telvara.wikis.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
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
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.wikis.R
import org.telvara.wikis.api.Replica
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** The servers that hold a copy of this wiki. */
@HiltViewModel
class ReplicasTabViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * An absent wikiId argument leaves an empty id.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""

    /**
     * Starts empty, so the tab shows its empty state until the first load completes, and keeps
     * showing it if that load fails.
     */
    private val _replicas = MutableStateFlow<List<Replica>>(emptyList())
    val replicas: StateFlow<List<Replica>> = _replicas.asStateFlow()

    private val _messages = Channel<TabMessage>(Channel.BUFFERED)
    val messages: Flow<TabMessage> = _messages.receiveAsFlow()

    init {
        load()
    }

    /**
     * A failure leaves the previous list in place and posts a generic request error.
     */
    fun load() {
        viewModelScope.launch {
            try {
                _replicas.value = repository.replicas(wikiId)
            } catch (e: Exception) {
                _messages.send(TabMessage(org.telvara.android.R.string.error_request_failed))
            }
        }
    }

    fun remove(replica: Replica) {
        viewModelScope.launch {
            try {
                // Only the replica's id is sent. The list is not edited locally but reloaded from
                // the server after the success message.
                repository.removeReplica(wikiId, replica.id)
                _messages.send(TabMessage(R.string.wikis_replicas_removed_success))
                load()
            } catch (e: Exception) {
                _messages.send(TabMessage(R.string.wikis_replicas_remove_failed, userMessage(e.toMochiError())))
            }
        }
    }
}

@Composable
fun ReplicasTab(model: WikiSettingsViewModel, viewModel: ReplicasTabViewModel = hiltViewModel()) {
    val replicas by viewModel.replicas.collectAsState()
    val format = LocalFormat.current
    // Holds the replica whose removal awaits confirmation; this is remembered composition state,
    // outside the view model.
    var removing by remember { mutableStateOf<Replica?>(null) }
    ForwardMessages(viewModel.messages, model)
    if (replicas.isEmpty()) {
        EmptyState(
            icon = Icons.Default.CloudOff,
            title = stringResource(R.string.wikis_replicas_empty_title),
            description = stringResource(R.string.wikis_replicas_empty_message),
        )
    } else LazyColumn(Modifier.fillMaxSize()) {
        // Rows are keyed by replica id. A synced time of zero or less counts as never synced and
        // gets its own label instead of a formatted time, while the subscribed time is always
        // formatted.
        items(replicas, key = { it.id }) { replica ->
            val synced = if (replica.synced > 0) formatTimestamp(format, replica.synced) else stringResource(R.string.wikis_replicas_never_synced)
            ListItem(
                overlineContent = { Text(stringResource(R.string.wikis_replicas_col_id)) },
                headlineContent = { Text(replica.id) },
                supportingContent = {
                    Text(
                        stringResource(R.string.wikis_replicas_col_subscribed) + ": " + formatTimestamp(format, replica.subscribed) + "\n" +
                            stringResource(R.string.wikis_replicas_col_synced) + ": " + synced,
                    )
                },
                trailingContent = {
                    IconButton(onClick = { removing = replica }) {
                        Icon(Icons.Default.Delete, stringResource(R.string.wikis_replicas_remove_confirm_action))
                    }
                },
            )
        }
    }
    // Confirming clears the dialog before starting the removal, so the dialog closes at once and
    // the result arrives later as a snackbar.
    removing?.let { replica ->
        ConfirmDialog(
            title = stringResource(R.string.wikis_replicas_remove_confirm_title),
            message = stringResource(R.string.wikis_replicas_remove_confirm_message, replica.id),
            confirmLabel = stringResource(R.string.wikis_replicas_remove_confirm_action),
            onConfirm = {
                removing = null
                viewModel.remove(replica)
            },
            onDismiss = { removing = null },
            destructive = true,
        )
    }
}
