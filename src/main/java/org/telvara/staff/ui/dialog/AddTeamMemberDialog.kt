package org.telvara.staff.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.api.userMessage
import org.telvara.staff.R
import org.telvara.staff.ui.components.FilterRow
import org.telvara.staff.ui.team.TeamUiState
import org.telvara.staff.ui.team.TeamViewModel
import org.telvara.staff.ui.team.roleLabels

/** Adds a team member: search the directory, pick a person, pick a role. */
@Composable
fun AddTeamMemberDialog(state: TeamUiState, model: TeamViewModel) {
    AlertDialog(
        onDismissRequest = { model.openAdd(false) },
        title = { Text(stringResource(R.string.staff_team_dialog_add_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.search, model::search, placeholder = { Text(stringResource(R.string.staff_team_dialog_search_placeholder)) }, singleLine = true)
                if (state.search.isNotBlank() && state.results.isEmpty()) Text(stringResource(R.string.staff_team_dialog_no_results))
                LazyColumn(Modifier.heightIn(max = 200.dp)) { AddTeamMemberPersonItem(state.results, state, model::selectPerson, model.serverUrl) }
                Text(stringResource(R.string.staff_team_dialog_role))
                FilterRow(roleLabels(), state.addRole) { it?.let(model::setAddRole) }
                state.actionError?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = model::add, enabled = state.addSelectedId != null && !state.submitting) { AddTeamMemberSubmitLabel(state) } },
        dismissButton = { TextButton(onClick = { model.openAdd(false) }) { Text(stringResource(R.string.staff_team_dialog_cancel)) } },
    )
}
