/*
 * Fetches one object's audit events and shows them in a dialog. AuditTimelineHostViewModel holds
 * one state, which each load replaces whole with either the events or an error. AuditTimelineHost
 * starts that load whenever kind or id changes and renders the state, using a fallback actor label
 * for events with no actor name. The hosting screen owns the view model and passes it in.
 */
package org.telvara.staff.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.staff.R
import org.telvara.staff.model.AuditEvent
import org.telvara.staff.repository.StaffRepository
import javax.inject.Inject

/**
 * isLoading starts true, so the empty message stays hidden until the first answer arrives.
 */
data class AuditTimelineUiState(val events: List<AuditEvent> = emptyList(), val isLoading: Boolean = true, val error: MochiError? = null)

@HiltViewModel
class AuditTimelineHostViewModel @Inject constructor(
    private val repository: StaffRepository,
) : ViewModel() {
    /**
     * A single state holds one object's events at a time.
     */
    private val _state = MutableStateFlow(AuditTimelineUiState())
    val state: StateFlow<AuditTimelineUiState> = _state.asStateFlow()

    /** Loads the audit events of one object ([kind] "account", "listing", "order"...). */
    fun load(kind: String, id: String) {
        viewModelScope.launch {
            // A success builds a new state, which also clears any earlier error.
            _state.value = try {
                AuditTimelineUiState(repository.audit(kind, id), isLoading = false)
            } catch (e: Exception) {
                // On failure the event list is empty, so only the error text shows.
                AuditTimelineUiState(isLoading = false, error = e.toMochiError())
            }
        }
    }
}

/** One object's audit history, newest first, in a dialog. */
@Composable
fun AuditTimelineHost(kind: String, id: String, model: AuditTimelineHostViewModel, onDismiss: () -> Unit) {
    // Keyed on kind and id, so the same dialog reloads if it is pointed at another object, but not
    // on recomposition.
    LaunchedEffect(kind, id) { model.load(kind, id) }
    val state by model.state.collectAsState()
    val format = LocalFormat.current
    // Resolved once here because the label is used inside a loop of events.
    val system = stringResource(R.string.staff_audit_actor_system)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.staff_audit_title)) },
        text = {
            Column {
                state.error?.let { Text(userMessage(it)) }
                // Shown only when loading has finished with no events; while loading, the body is
                // empty.
                if (!state.isLoading && state.events.isEmpty()) Text(stringResource(R.string.staff_audit_empty))
                state.events.forEach { e ->
                    ListItem(
                        headlineContent = { Text(e.action) },
                        supportingContent = { Text("${e.actorName.ifEmpty { system }} · ${formatTimestamp(format, e.created)}") },
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.staff_accounts_close)) } },
    )
}
