/*
 * Shows the appeals list and lets staff decide pending appeals. AppealsViewModel reloads whenever
 * an "appeal" event arrives on StaffEventsBus. It saves no filters and gets the whole list in one
 * fetch, so there is no load-more button. Deciding opens a NotesDialog with a chip row for upheld
 * or denied, and a successful decision closes it and reloads the list.
 */
package org.telvara.staff.ui.appeals

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import org.telvara.staff.R
import org.telvara.staff.model.Appeal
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
 * The SavedStateHandle is null, so no filters are restored or saved.
 */
@HiltViewModel
class AppealsViewModel @Inject constructor(
    private val repository: StaffRepository,
    eventsBus: StaffEventsBus,
) : StaffListViewModel<Appeal>(eventsBus, "appeal", null) {
    init {
        load()
    }

    /**
     * Ignores filters and page and never sets `more`, so hasMore stays false.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) = repository.appeals()

    /** [decision] is upheld (the listing is restored) or denied. */
    fun decide(appeal: Appeal, decision: String, notes: String, onDone: () -> Unit) =
        act(onDone) { repository.act("appeals", appeal.id, "decide", "decision" to decision, "notes" to notes) }
}

@Composable
fun AppealsScreen(onMenu: () -> Unit, model: AppealsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    var deciding by remember { mutableStateOf<Appeal?>(null) }
    StaffScaffold(stringResource(R.string.staff_appeals_title), onMenu) {
        // No onLoadMore is passed, because this list is never paged.
        StaffListBody(state, stringResource(R.string.staff_appeals_empty), model::load) { a ->
            StaffItem(
                a.title,
                "${a.reason} · ${a.status}",
                *(if (a.status == "pending") arrayOf(stringResource(R.string.staff_appeals_decide) to { deciding = a }) else emptyArray()),
            )
        }
    }
    deciding?.let { appeal ->
        var decision by remember { mutableStateOf("upheld") }
        NotesDialog(
            title = stringResource(R.string.staff_appeals_dialog_title),
            confirmLabel = stringResource(R.string.staff_appeals_submit),
            submitting = state.submitting,
            error = state.actionError,
            onConfirm = { notes -> model.decide(appeal, decision, notes) { deciding = null } },
            onDismiss = { deciding = null },
        ) {
            // Both options are non-null, so the elvis fallback is only there to satisfy the
            // nullable callback type.
            FilterRow(
                listOf("upheld" to stringResource(R.string.staff_appeals_decision_upheld), "denied" to stringResource(R.string.staff_appeals_decision_denied)),
                decision,
            ) { decision = it ?: "upheld" }
        }
    }
}
