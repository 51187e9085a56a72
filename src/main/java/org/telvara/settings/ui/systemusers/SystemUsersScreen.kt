/*
 * Manages the server's user accounts: searching, sorting, paging, creating, editing, suspending,
 * deleting and revoking sessions, all sent to SystemUsersViewModel. Remembered fields on the
 * screen record which dialog is open and for which user. The user list, paging, sessions and
 * result toasts come from the view model's state. A toast is turned into a message, handed to
 * SettingsPage, and then acknowledged with toastShown.
 */
package org.telvara.settings.ui.systemusers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.i18n.LocalFormat
import org.telvara.settings.R
import org.telvara.settings.api.SystemUser
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage

/**
 * Maps each toast the view model can raise to its message; the two session revoke toasts share one
 * text. getValue throws for a toast missing from this map, so every new toast needs an entry here.
 */
private val TOASTS = mapOf(
    SystemUsersToast.USER_CREATED to R.string.system_users_toast_created,
    SystemUsersToast.USER_UPDATED to R.string.system_users_toast_updated,
    SystemUsersToast.USER_DELETED to R.string.system_users_toast_deleted,
    SystemUsersToast.USER_SUSPENDED to R.string.system_users_toast_suspended,
    SystemUsersToast.SUSPENSION_REMOVED to R.string.system_users_toast_suspension_removed,
    SystemUsersToast.SESSION_REVOKED to R.string.system_users_toast_session_revoked,
    SystemUsersToast.SESSIONS_REVOKED to R.string.system_users_toast_session_revoked,
    SystemUsersToast.CREATE_FAILED to R.string.system_users_toast_create_failed,
    SystemUsersToast.UPDATE_FAILED to R.string.system_users_toast_update_failed,
    SystemUsersToast.DELETE_FAILED to R.string.system_users_toast_delete_failed,
    SystemUsersToast.STATUS_FAILED to R.string.system_users_toast_status_failed,
    SystemUsersToast.REVOKE_FAILED to R.string.system_users_toast_revoke_failed,
)

/**
 * One user's details and actions. The caller decides what each callback does.
 */
@Composable
internal fun UserCard(
    user: SystemUser,
    isCurrentUser: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleStatus: () -> Unit,
    onViewSessions: () -> Unit,
) {
    val format = LocalFormat.current
    ListItem(
        headlineContent = { Text(user.username) },
        supportingContent = {
            Column {
                Text(user.email)
                // Joins the role, a suspended marker only for status "suspended", and the last
                // activity, where 0 means never. An active user therefore shows two parts and a
                // suspended one shows three.
                Text(
                    listOfNotNull(
                        stringResource(if (user.role == "administrator") R.string.system_users_role_administrator else R.string.system_users_role_user),
                        stringResource(R.string.system_users_status_suspended).takeIf { user.status == "suspended" },
                        if (user.last == 0L) stringResource(R.string.system_users_last_never) else format.formatDate(user.last),
                    ).joinToString(" · "),
                )
                Row {
                    TextButton(onClick = onEdit) { Text(stringResource(R.string.system_users_edit)) }
                    TextButton(onClick = onViewSessions) { Text(stringResource(R.string.system_users_manage_sessions)) }
                    // Suspend and delete are hidden on the current user's own card.
                    if (!isCurrentUser) {
                        TextButton(onClick = onToggleStatus) {
                            Text(stringResource(if (user.status == "suspended") R.string.system_users_remove_suspension else R.string.system_users_suspend))
                        }
                        TextButton(onClick = onDelete) { Text(stringResource(R.string.system_users_delete)) }
                    }
                }
            }
        },
    )
}

/**
 * Shows the visible range and the page controls. For example, offset 20, limit 10 and count 23
 * reads 21 to 23 of 23, and Next is disabled because 30 is not below 23.
 */
@Composable
internal fun PaginationBar(offset: Int, limit: Int, count: Int, onLimitChange: (Int) -> Unit, onPrevious: () -> Unit, onNext: () -> Unit) {
    Column {
        // With no users the start shows 0 instead of offset + 1, so an empty list reads 0 to 0 of
        // 0.
        Text(stringResource(R.string.system_users_pagination_status, if (count == 0) 0 else offset + 1, minOf(offset + limit, count), count))
        Row {
            // Page sizes are fixed at 10, 25 and 50, and the chip equal to limit is shown
            // selected.
            listOf(10, 25, 50).forEach { n -> FilterChip(n == limit, { onLimitChange(n) }, label = { Text(n.toString()) }) }
            TextButton(onClick = onPrevious, enabled = offset > 0) { Text(stringResource(R.string.system_users_previous)) }
            TextButton(onClick = onNext, enabled = offset + limit < count) { Text(stringResource(R.string.system_users_next)) }
        }
    }
}

@Composable
fun SystemUsersScreen(onBack: () -> Unit, viewModel: SystemUsersViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val creating = remember { mutableStateOf(false) }
    val editTarget = remember { mutableStateOf<SystemUser?>(null) }
    val deleteTarget = remember { mutableStateOf<SystemUser?>(null) }
    val sessionsTarget = remember { mutableStateOf<SystemUser?>(null) }
    // Keeps the toast text once it has been handed over, whatever later happens to the toast in
    // state.
    val shown = remember { mutableStateOf<String?>(null) }
    val toast = state.toast?.let { stringResource(TOASTS.getValue(it)) }
    // Keyed on the text, so each new toast runs once: the text is copied into shown and then
    // acknowledged.
    LaunchedEffect(toast) {
        if (toast != null) {
            shown.value = toast
            viewModel.toastShown()
        }
    }
    SettingsPage(stringResource(R.string.system_users_title), onBack, state.error, shown.value) {
        item {
            OutlinedTextField(
                state.search, viewModel::setSearch, Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.system_users_search_placeholder)) }, singleLine = true,
            )
            Row {
                Text(stringResource(R.string.system_users_sort_by))
                listOf(
                    SystemUsersSort.USERNAME to R.string.system_users_col_user,
                    SystemUsersSort.STATUS to R.string.system_users_col_status,
                    SystemUsersSort.LAST to R.string.system_users_col_last,
                ).forEach { (sort, label) ->
                    FilterChip(state.sort == sort, { viewModel.setSort(sort) }, label = { Text(stringResource(label)) })
                }
            }
            TextButton(onClick = { creating.value = true }) { Text(stringResource(R.string.system_users_add_user)) }
            // The empty-list text depends on whether a search is active.
            if (state.users.isEmpty()) Text(stringResource(if (state.search.isEmpty()) R.string.system_users_empty else R.string.system_users_empty_search))
        }
        item { SystemUsersPaginationItem(viewModel, uiState)(this) }
        // The row helper gets the same users list that sets the item count and keys.
        val row = SystemUserItemContent(state.users, viewModel, uiState, editTarget, deleteTarget, sessionsTarget)
        // Rows are keyed by user id.
        items(
            state.users.size,
            key = ItemsKeyProvider({ it.id }, state.users),
            contentType = ItemsContentTypeProvider(ItemsDefaultKey, state.users),
        ) { row(this, it) }
    }
    val email = stringResource(R.string.system_users_email_label)
    val role = stringResource(R.string.system_users_role_label)
    // A blank role is sent as "user". The dialog closes only when create reports success, so after
    // a failure it stays open.
    if (creating.value) {
        FieldsDialog(
            stringResource(R.string.system_users_create_title), listOf(stringResource(R.string.system_users_col_user), email, role),
            stringResource(R.string.system_users_add_user),
            { viewModel.create(it[0], it[1], it[2].ifEmpty { "user" }) { ok -> if (ok) creating.value = false } },
            { creating.value = false },
        )
    }
    // Only email and role can be changed, both prefilled from the user. Like create, the dialog
    // closes only on success.
    editTarget.value?.let { user ->
        FieldsDialog(
            stringResource(R.string.system_users_edit_title), listOf(email, role), stringResource(R.string.system_users_save_changes),
            { viewModel.edit(user, it[0], it[1]) { ok -> if (ok) editTarget.value = null } }, { editTarget.value = null },
            listOf(user.email, user.role),
        )
    }
    // The confirm button comes from DeleteConfirmButton. Cancelling or dismissing only clears the
    // target.
    deleteTarget.value?.let { user ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.system_users_delete_title)) },
            text = { Text(stringResource(R.string.system_users_delete_message, user.username)) },
            confirmButton = { DeleteConfirmButton(viewModel, user, uiState, deleteTarget)() },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
        )
    }
    // Shows state.sessions as the view model holds them. Revoking passes the target user's id
    // together with the session's id.
    sessionsTarget.value?.let { user ->
        val format = LocalFormat.current
        AlertDialog(
            onDismissRequest = { sessionsTarget.value = null },
            title = { Text(stringResource(R.string.system_users_sessions_title)) },
            text = {
                Column {
                    // An empty session list shows a placeholder text.
                    if (state.sessions.isEmpty()) Text(stringResource(R.string.system_users_sessions_empty))
                    // A session with empty agent text is labelled as an unknown browser.
                    state.sessions.forEach { s ->
                        ListItem(
                            headlineContent = { Text(s.agent.ifEmpty { stringResource(R.string.system_users_unknown_browser) }) },
                            supportingContent = { Text(stringResource(R.string.system_users_session_last_accessed, format.formatDate(s.accessed))) },
                            trailingContent = {
                                TextButton(onClick = { viewModel.revokeSession(user.id, s.id) }) { Text(stringResource(R.string.system_users_revoke)) }
                            },
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { sessionsTarget.value = null }) { Text(stringResource(org.telvara.android.R.string.common_close)) } },
        )
    }
}
