/*
 * Builds the row for the user at an index. It marks whether that user is the current user, and
 * turns card actions into writes to the shared edit, delete or sessions target or into view-model
 * calls. Each callback is remembered per user.
 */
package org.telvara.settings.ui.systemusers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.settings.api.SystemUser

internal class SystemUserItemContent(
    private val items: List<SystemUser>,
    private val viewModel: SystemUsersViewModel,
    private val uiState: State<SystemUsersUiState>,
    private val editTarget: MutableState<SystemUser?>,
    private val deleteTarget: MutableState<SystemUser?>,
    private val sessionsTarget: MutableState<SystemUser?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        // True only when this row's username equals the current username in the UI state.
        val isCurrent = user.username == uiState.value.currentUsername
        val onEdit = remember(user) { { editTarget.value = user } }
        val onDelete = remember(user) { { deleteTarget.value = user } }
        // The completion callback is empty, so the toggle result is ignored here.
        val onToggle = remember(viewModel, user) { { viewModel.toggleStatus(user) { } } }
        val onSessions = remember(user, viewModel) {
            {
                // The target is set before the sessions load starts.
                sessionsTarget.value = user
                viewModel.loadSessions(user.id)
            }
        }
        UserCard(
            user = user,
            isCurrentUser = isCurrent,
            onEdit = onEdit,
            onDelete = onDelete,
            onToggleStatus = onToggle,
            onViewSessions = onSessions,
        )
    }
}
