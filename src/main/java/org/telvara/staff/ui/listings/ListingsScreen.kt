/*
 * Lists listings for staff to search, filter and moderate. The view model fetches listings by
 * query, status and moderation state, and sends approve, reject or remove actions through the
 * repository. The screen keeps the search text locally and pushes it into the filters as it
 * changes, while the two chip rows set the other filters directly. Picking an action on a listing
 * stores the listing and action in acting, which opens a dialog taking a reason and notes. Its
 * callback clears acting once the action is done. History opens the listing's audit timeline.
 */
package org.telvara.staff.ui.listings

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
import org.telvara.staff.model.StaffListing
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.AuditTimelineHost
import org.telvara.staff.ui.components.AuditTimelineHostViewModel
import org.telvara.staff.ui.components.FilterRow
import org.telvara.staff.ui.components.NotesDialog
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListViewModel
import org.telvara.staff.ui.components.StaffScaffold
import org.telvara.staff.ws.StaffEventsBus
import javax.inject.Inject

/**
 * The three filter keys here are the ones fetch reads.
 */
@HiltViewModel
class ListingsViewModel @Inject constructor(
    private val repository: StaffRepository,
    eventsBus: StaffEventsBus,
    savedStateHandle: SavedStateHandle,
) : StaffListViewModel<StaffListing>(eventsBus, "listing", savedStateHandle, listOf("query", "status", "moderation")) {
    init {
        load()
    }

    /**
     * Only the listings of the response are kept.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) =
        repository.listings(filters["query"], filters["status"], filters["moderation"]).listings

    /** [action] is approve, reject or remove. */
    fun act(listing: StaffListing, action: String, reason: String, notes: String, onDone: () -> Unit) =
        act(onDone) { repository.act("listings", listing.id.toString(), action, "reason" to reason, "notes" to notes) }
}

@Composable
fun ListingsScreen(
    onMenu: () -> Unit,
    model: ListingsViewModel = hiltViewModel(),
    audit: AuditTimelineHostViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    // The search text is seeded from the current query filter, so the field opens showing it.
    var query by remember { mutableStateOf(state.filters["query"].orEmpty()) }
    // The listing and the action chosen for it; non-null while the dialog is open.
    var acting by remember { mutableStateOf<Pair<StaffListing, String>?>(null) }
    var history by remember { mutableStateOf<StaffListing?>(null) }
    // Runs on each change of the text and sets the filter only when the text differs from it, so a
    // first run with text equal to the filter sends nothing.
    LaunchedEffect(query) { if (query != state.filters["query"].orEmpty()) model.setFilter("query", query) }
    // Maps each action key to its button label. The buttons follow this order, and the dialog
    // looks up its label by the same key, so getValue always finds it.
    val labels = mapOf(
        "approve" to stringResource(R.string.staff_listings_approve),
        "reject" to stringResource(R.string.staff_listings_reject),
        "remove" to stringResource(R.string.staff_listings_remove),
    )
    StaffScaffold(stringResource(R.string.staff_listings_title), onMenu) {
        OutlinedTextField(
            query,
            { query = it },
            placeholder = { Text(stringResource(R.string.staff_listings_search_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        )
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_listings_any_status),
                "active" to stringResource(R.string.staff_listings_status_active),
                "rejected" to stringResource(R.string.staff_listings_status_rejected),
                "removed" to stringResource(R.string.staff_listings_status_removed),
            ),
            state.filters["status"],
        ) { model.setFilter("status", it) }
        // "rejected" appears in both chip rows but sets different keys: status above, moderation
        // here.
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_listings_any_moderation),
                "review" to stringResource(R.string.staff_listings_moderation_review),
                "manual" to stringResource(R.string.staff_listings_moderation_manual),
                "rejected" to stringResource(R.string.staff_listings_moderation_rejected),
            ),
            state.filters["moderation"],
        ) { model.setFilter("moderation", it) }
        // Every listing gets all three actions whatever its status, followed by History.
        StaffListBody(state, stringResource(R.string.staff_listings_empty), model::load) { l ->
            StaffItem(
                l.title,
                "${l.sellerName} · ${l.status}",
                *labels.map { (action, label) -> label to { acting = l to action } }.toTypedArray(),
                stringResource(R.string.staff_listings_history) to { history = l },
            )
        }
    }
    // reason is remembered inside this branch, so each opening of the dialog starts with it empty.
    acting?.let { (listing, action) ->
        var reason by remember { mutableStateOf("") }
        // Title and button both use the action's label; the title adds a colon and the listing
        // title.
        NotesDialog(
            title = "${labels.getValue(action)}: ${listing.title}",
            confirmLabel = labels.getValue(action),
            submitting = state.submitting,
            error = state.actionError,
            onConfirm = { notes -> model.act(listing, action, reason, notes) { acting = null } },
            onDismiss = { acting = null },
        ) { OutlinedTextField(reason, { reason = it }, label = { Text(stringResource(R.string.staff_listings_reason_label)) }) }
    }
    // The timeline is keyed by the listing's id as a string.
    history?.let { AuditTimelineHost("listing", it.id.toString(), audit) { history = null } }
}
