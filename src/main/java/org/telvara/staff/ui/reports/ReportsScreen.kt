/*
 * Lists reports for staff and lets them act on pending ones. The view model fetches reports by
 * status and type and sends the chosen action through the repository. Choosing Action on a pending
 * report stores it in acting, which opens a dialog. There, one of five actions is picked as a chip
 * and notes are typed. On confirm, the view model acts and its callback clears acting to close the
 * dialog.
 */
package org.telvara.staff.ui.reports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import org.telvara.staff.R
import org.telvara.staff.model.Report
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.FilterRow
import org.telvara.staff.ui.components.NotesDialog
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListViewModel
import org.telvara.staff.ui.components.StaffScaffold
import org.telvara.staff.ws.StaffEventsBus
import javax.inject.Inject

/**
 * Filter keys status and type, both read by fetch.
 */
@HiltViewModel
class ReportsViewModel @Inject constructor(
    private val repository: StaffRepository,
    eventsBus: StaffEventsBus,
    savedStateHandle: SavedStateHandle,
) : StaffListViewModel<Report>(eventsBus, "report", savedStateHandle, listOf("status", "type")) {
    init {
        load()
    }

    /**
     * Missing status or type keys pass null to the repository.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) = repository.reports(filters["status"], filters["type"])

    /** [action] is dismiss, warn, remove (the listing), suspend or ban (its seller). */
    fun act(report: Report, action: String, notes: String, onDone: () -> Unit) =
        act(onDone) { repository.act("reports", report.id, "act", "action" to action, "notes" to notes) }
}

@Composable
fun ReportsScreen(onMenu: () -> Unit, model: ReportsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    // The report being acted on; non-null while the dialog is open.
    var acting by remember { mutableStateOf<Report?>(null) }
    // Maps each action key to its label, in the order the dialog's chips appear.
    val actions = listOf(
        "dismiss" to stringResource(R.string.staff_reports_action_dismiss),
        "warn" to stringResource(R.string.staff_reports_action_warn),
        "remove" to stringResource(R.string.staff_reports_action_remove),
        "suspend" to stringResource(R.string.staff_reports_action_suspend),
        "ban" to stringResource(R.string.staff_reports_action_ban),
    )
    StaffScaffold(stringResource(R.string.staff_reports_title), onMenu) {
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_reports_any_status),
                "pending" to stringResource(R.string.staff_reports_status_pending),
                "actioned" to stringResource(R.string.staff_reports_status_actioned),
                "dismissed" to stringResource(R.string.staff_reports_status_dismissed),
            ),
            state.filters["status"],
        ) { model.setFilter("status", it) }
        // Type filter: listing or user reports, or any.
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_reports_any_type),
                "listing" to stringResource(R.string.staff_reports_type_listing),
                "user" to stringResource(R.string.staff_reports_type_user),
            ),
            state.filters["type"],
        ) { model.setFilter("type", it) }
        // Only pending reports get the Action button; others show no actions.
        StaffListBody(state, stringResource(R.string.staff_reports_empty), model::load) { r ->
            StaffItem(
                r.targetName,
                "${r.reason} · ${r.details} · ${r.reporterName} · ${r.status}",
                *(if (r.status == "pending") arrayOf(stringResource(R.string.staff_reports_action) to { acting = r }) else emptyArray()),
            )
        }
    }
    // action is remembered inside this branch, so each opening starts at dismiss.
    acting?.let { report ->
        var action by remember { mutableStateOf("dismiss") }
        // A null pick from the chip row falls back to dismiss, so an action is always sent.
        NotesDialog(
            title = stringResource(R.string.staff_reports_dialog_title_action),
            confirmLabel = stringResource(R.string.staff_reports_submit),
            submitting = state.submitting,
            error = state.actionError,
            onConfirm = { notes -> model.act(report, action, notes) { acting = null } },
            onDismiss = { acting = null },
        ) { FilterRow(actions, action) { action = it ?: "dismiss" } }
    }
}
