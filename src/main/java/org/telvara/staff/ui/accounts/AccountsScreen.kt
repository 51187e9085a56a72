/*
 * Lists marketplace accounts for staff, filtered by a search text, a status and a seller flag.
 * Staff can suspend, unsuspend, ban or unban an account, or open its audit history.
 * AccountsViewModel restores the three filters from the SavedStateHandle through
 * StaffListViewModel, loads on creation and pages through the server's results. The screen keeps
 * the search text locally and pushes each change to the model. Picking an action stores an
 * account/action pair, which opens a NotesDialog; a successful act closes it and reloads the list.
 */
package org.telvara.staff.ui.accounts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import org.telvara.staff.R
import org.telvara.staff.model.Account
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.AuditTimelineHost
import org.telvara.staff.ui.components.AuditTimelineHostViewModel
import org.telvara.staff.ui.components.FilterRow
import org.telvara.staff.ui.components.NotesDialog
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListViewModel
import org.telvara.staff.ui.components.StaffScaffold
import javax.inject.Inject

/**
 * Passes no events bus, so this list reloads only on its own loads, filter changes and actions,
 * not on server events; the filter keys name which saved-state entries seed the filters.
 */
@HiltViewModel
class AccountsViewModel @Inject constructor(
    private val repository: StaffRepository,
    savedStateHandle: SavedStateHandle,
) : StaffListViewModel<Account>(null, "account", savedStateHandle, listOf("query", "status", "seller")) {
    init {
        // The first fetch uses whatever filters were restored from the saved state, so a recreated
        // screen comes back already filtered.
        load()
    }

    /**
     * Absent filters go through as null. `more` is set inside fetch because StaffListViewModel
     * reads it right after fetch returns to decide hasMore.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) =
        repository.accounts(filters["query"], filters["status"], filters["seller"], page).also { more = it.hasMore }.accounts

    /** [action] is suspend, unsuspend, ban or unban. */
    fun act(account: Account, action: String, reason: String, notes: String, onDone: () -> Unit) =
        act(onDone) { repository.act("accounts", account.id, action, "reason" to reason, "notes" to notes) }
}

/**
 * Both view models come from Hilt by default; the audit one is only used once a history dialog is
 * open.
 */
@Composable
fun AccountsScreen(
    onMenu: () -> Unit,
    model: AccountsViewModel = hiltViewModel(),
    audit: AuditTimelineHostViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    // Starts from the saved query so the field and the active filter agree after recreation.
    var query by remember { mutableStateOf(state.filters["query"].orEmpty()) }
    var acting by remember { mutableStateOf<Pair<Account, String>?>(null) }
    var history by remember { mutableStateOf<Account?>(null) }
    // Runs on every change of the text. The comparison skips the first run, when the text still
    // equals the saved filter, so no extra reload happens. Each differing keystroke calls
    // setFilter, whose load cancels the previous one; a blank text clears the filter.
    LaunchedEffect(query) { if (query != state.filters["query"].orEmpty()) model.setFilter("query", query) }
    // getValue throws for a missing key, so the action lists built below may only use these four
    // keys.
    val labels = mapOf(
        "suspend" to stringResource(R.string.staff_accounts_suspend),
        "unsuspend" to stringResource(R.string.staff_accounts_unsuspend),
        "ban" to stringResource(R.string.staff_accounts_ban),
        "unban" to stringResource(R.string.staff_accounts_unban),
    )
    // A status the server sends outside this map is shown as its raw string in the row subtitle.
    val statuses = mapOf(
        "active" to stringResource(R.string.staff_accounts_status_active),
        "suspended" to stringResource(R.string.staff_accounts_status_suspended),
        "banned" to stringResource(R.string.staff_accounts_status_banned),
    )
    StaffScaffold(stringResource(R.string.staff_accounts_title), onMenu) {
        OutlinedTextField(
            query,
            { query = it },
            placeholder = { Text(stringResource(R.string.staff_accounts_search_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        )
        // The null option comes first, so choosing it calls setFilter with null and removes the
        // status filter.
        FilterRow(listOf(null to stringResource(R.string.staff_accounts_any_status)) + statuses.toList(), state.filters["status"]) { model.setFilter("status", it) }
        // Seller values are the strings "true" and "false", as stored in the filters map.
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_accounts_any_seller),
                "true" to stringResource(R.string.staff_accounts_seller_sellers),
                "false" to stringResource(R.string.staff_accounts_seller_buyers),
            ),
            state.filters["seller"],
        ) { model.setFilter("seller", it) }
        // The actions follow the status: "suspended" gives unsuspend or ban, "banned" gives unban,
        // and any other status, unknown ones included, gives suspend or ban.
        StaffListBody(state, stringResource(R.string.staff_accounts_empty), model::load, model::loadMore) { a ->
            val actions = when (a.status) {
                "suspended" -> listOf("unsuspend", "ban")
                "banned" -> listOf("unban")
                else -> listOf("suspend", "ban")
            }
            // Example: a suspended seller reads "<suspended label> · <seller label>"; for a
            // non-seller takeIf yields null and listOfNotNull drops the second part.
            StaffItem(
                a.name.ifEmpty { stringResource(R.string.staff_accounts_unnamed) },
                listOfNotNull(statuses[a.status] ?: a.status, stringResource(R.string.staff_accounts_seller_chip).takeIf { a.seller }).joinToString(" · "),
                *actions.map { action -> labels.getValue(action) to { acting = a to action } }.toTypedArray(),
                stringResource(R.string.staff_accounts_history) to { history = a },
            )
        }
    }
    // The reason lives inside this block, so it is discarded once acting becomes null and starts
    // empty the next time a dialog opens.
    acting?.let { (account, action) ->
        var reason by remember { mutableStateOf("") }
        NotesDialog(
            title = "${labels.getValue(action)}: ${account.name}",
            confirmLabel = labels.getValue(action),
            submitting = state.submitting,
            error = state.actionError,
            onConfirm = { notes -> model.act(account, action, reason, notes) { acting = null } },
            onDismiss = { acting = null },
        ) { OutlinedTextField(reason, { reason = it }, label = { Text(stringResource(R.string.staff_accounts_reason_label)) }) }
    }
    // The close callback only clears history; the audit view model keeps its last state.
    history?.let { AuditTimelineHost("account", it.id, audit) { history = null } }
}
