/*
 * Shows a Delete button that deletes one user by id through the view model, and clears the shared
 * delete target only when that call reports success.
 */
package org.telvara.settings.ui.systemusers

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.settings.api.SystemUser

internal class DeleteConfirmButton(
    private val viewModel: SystemUsersViewModel,
    private val user: SystemUser,
    private val uiState: State<SystemUsersUiState>,
    private val deleteTarget: MutableState<SystemUser?>,
) {
    @Composable
    operator fun invoke() {
        // Kept across recompositions and rebuilt only when the view model or user changes.
        val onDelete = remember(viewModel, user) {
            {
                viewModel.delete(user.id) { ok ->
                    if (ok) deleteTarget.value = null
                }
            }
        }
        // Disabled while a mutation is running, so taps are ignored until it ends.
        TextButton(onClick = onDelete, enabled = !uiState.value.mutating) {
            Text("Delete")
        }
    }
}
