/*
 * Picks the add button's label from state, showing the in-progress string while a submission is
 * underway and the plain add string otherwise.
 */
package org.telvara.staff.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.staff.R
import org.telvara.staff.ui.team.TeamUiState

@Composable
internal fun RowScope.AddTeamMemberSubmitLabel(state: TeamUiState) {
    Text(if (state.submitting) stringResource(R.string.staff_team_dialog_adding) else stringResource(R.string.staff_team_dialog_add))
}
