/*
 * Draws the merge requests tab and the dialog that opens a new request. The request list comes in
 * as a parameter, while merge checks and branches are read from the view model's state. A
 * request's merge button appears only after checkMerge has stored a passing check for it. Merge,
 * close, check and create all go through the view model's action path, so their failures surface
 * on actionFailed.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.projects.R
import org.telvara.projects.model.MergeRequest

/** The object's merge requests: each with its branches, status and, while open, merge check, merge and close. */
@Composable
fun RequestsTab(
    requests: List<MergeRequest>,
    projectId: String,
    vm: ObjectDetailViewModel,
    onViewDiff: (requestId: String, source: String, target: String, title: String) -> Unit,
) {
    // Read for mergeChecks and branches; the requests themselves come from the parameter.
    val state by vm.uiState.collectAsState()
    // creating shows the new-request dialog.
    var creating by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { creating = true }) { Text(stringResource(R.string.projects_request_new)) }
        if (requests.isEmpty()) {
            Text(stringResource(R.string.projects_request_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by request id so each row keeps its identity when the list is re-read.
            items(requests, key = { it.id }) { request ->
                val check = state.mergeChecks[request.id]
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(request.title, style = MaterialTheme.typography.titleSmall)
                    Text("${request.source} → ${request.target}", style = MaterialTheme.typography.bodySmall)
                    // Any status other than merged or closed is treated as open, and shown as
                    // draft when the draft flag is set.
                    Text(
                        stringResource(
                            when (request.status) {
                                "merged" -> R.string.projects_request_status_merged
                                "closed" -> R.string.projects_request_status_closed
                                else -> if (request.draft) R.string.projects_request_status_draft else R.string.projects_request_status_open
                            },
                        ),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    // A stored check is shown only while the request is open.
                    if (check != null && request.status == "open") {
                        Text(stringResource(if (check.canMerge) R.string.projects_request_can_merge else R.string.projects_request_cannot_merge))
                        if (check.conflicts.isNotEmpty()) {
                            // The count is passed both to pick the plural form and as the format
                            // argument.
                            Text(pluralStringResource(R.plurals.projects_request_conflicts, check.conflicts.size, check.conflicts.size))
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { onViewDiff(request.id, request.source, request.target, request.title) }) {
                            Text(stringResource(R.string.projects_request_view_diff))
                        }
                        if (request.status == "open") {
                            // An open request has three cases. A passing check offers merge, no
                            // check offers a check, and a failing check offers neither, leaving
                            // only close. After any merge the checks are cleared, so every open
                            // request falls back to the check button.
                            if (check?.canMerge == true) {
                                TextButton(onClick = { vm.requestAction(request.id, "merge") }) { Text(stringResource(R.string.projects_request_merge)) }
                            } else if (check == null) {
                                TextButton(onClick = { vm.checkMerge(request.id) }) { Text(stringResource(R.string.projects_request_checking_merge)) }
                            }
                            TextButton(onClick = { vm.requestAction(request.id, "close") }) { Text(stringResource(R.string.projects_request_close)) }
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }

    // The fields are remembered inside this branch, so they start empty each time the dialog
    // opens.
    if (creating) {
        var title by remember { mutableStateOf("") }
        var source by remember { mutableStateOf("") }
        var target by remember { mutableStateOf("") }
        // Create stays disabled until the title is non-blank and two different branches are
        // chosen. The title is trimmed, and the dialog closes at once without waiting for the
        // server.
        AlertDialog(
            onDismissRequest = { creating = false },
            title = { Text(stringResource(R.string.projects_request_create_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.projects_request_field_title)) }, singleLine = true)
                    Text(stringResource(R.string.projects_request_field_source))
                    // Both pickers list the project's branches as last loaded.
                    BranchChips(state.branches.map { it.name }, source) { source = it }
                    Text(stringResource(R.string.projects_request_field_target))
                    BranchChips(state.branches.map { it.name }, target) { target = it }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.createRequest(title.trim(), source, target)
                        creating = false
                    },
                    enabled = title.isNotBlank() && source.isNotBlank() && target.isNotBlank() && source != target,
                ) { Text(stringResource(R.string.projects_request_create_action)) }
            },
            dismissButton = { TextButton(onClick = { creating = false }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
        )
    }
}

/**
 * A wrapping row of single-choice chips; tapping the chosen chip again keeps it chosen.
 */
@Composable
private fun BranchChips(branches: List<String>, selected: String, onSelect: (String) -> Unit) {
    androidx.compose.foundation.layout.FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        branches.forEach { name -> FilterChip(selected = name == selected, onClick = { onSelect(name) }, label = { Text(name) }) }
    }
}
