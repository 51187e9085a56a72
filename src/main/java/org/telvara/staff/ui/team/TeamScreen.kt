/*
 * Lists the staff team with a menu per member for changing role or removing, plus an add-member
 * dialog. The screen maps its view model's state into the shared list body, turns role wire names
 * into labels, and confirms removals in a dialog before calling the view model.
 */
package org.telvara.staff.ui.team

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.staff.R
import org.telvara.staff.model.TeamMember
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListUiState
import org.telvara.staff.ui.components.StaffScaffold
import org.telvara.staff.ui.dialog.AddTeamMemberDialog

/** The three staff roles, by wire name, with their labels. */
@Composable
internal fun roleLabels() = listOf(
    "admin" to stringResource(R.string.staff_team_role_admin),
    "moderator" to stringResource(R.string.staff_team_role_moderator),
    "support" to stringResource(R.string.staff_team_role_support),
)

@Composable
fun TeamScreen(onMenu: () -> Unit, model: TeamViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // The member awaiting confirmed removal; null hides the dialog.
    var removing by remember { mutableStateOf<TeamMember?>(null) }
    val roles = roleLabels()
    StaffScaffold(
        stringResource(R.string.staff_team_title),
        onMenu,
        actions = { IconButton(onClick = { model.openAdd(true) }) { Icon(Icons.Default.PersonAdd, stringResource(R.string.staff_team_add_member)) } },
    ) {
        StaffListBody(
            StaffListUiState(state.members, isLoading = state.isLoading, error = state.error, actionError = state.actionError.takeIf { !state.addOpen }),
            stringResource(R.string.staff_team_empty),
            model::load,
        ) { m ->
            StaffItem(
                m.name,
                roles.firstOrNull { it.first == m.role }?.second ?: m.role,
                *roles.filter { it.first != m.role }.map { (role, label) -> label to { model.setRole(m, role) } }.toTypedArray(),
                stringResource(R.string.staff_team_action_remove) to { removing = m },
            )
        }
    }
    // openAdd resets the dialog's search, selection and role each time it is opened or closed.
    if (state.addOpen) AddTeamMemberDialog(state, model)
    removing?.let { member ->
        ConfirmDialog(
            title = stringResource(R.string.staff_team_remove_title),
            message = stringResource(R.string.staff_team_remove_desc),
            confirmLabel = stringResource(R.string.staff_team_remove_confirm),
            onConfirm = {
                model.remove(member)
                removing = null
            },
            onDismiss = { removing = null },
            destructive = true,
        )
    }
}
