/*
 * Shows the moderation log read-only, filtered by listing and loaded page by page. The view
 * model's fetch passes the page number and records whether more entries exist. The screen hands
 * loadMore to the list body alongside load. It keeps the listing text locally and pushes it into
 * the filter as it changes.
 */
package org.telvara.staff.ui.moderation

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
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.staff.R
import org.telvara.staff.model.ModerationEntry
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListViewModel
import org.telvara.staff.ui.components.StaffScaffold
import org.telvara.staff.ws.StaffEventsBus
import javax.inject.Inject

/**
 * Passes the kind "listing" and one filter key, "listing", which fetch reads.
 */
@HiltViewModel
class ModerationLogViewModel @Inject constructor(
    private val repository: StaffRepository,
    eventsBus: StaffEventsBus,
    savedStateHandle: SavedStateHandle,
) : StaffListViewModel<ModerationEntry>(eventsBus, "listing", savedStateHandle, listOf("listing")) {
    init {
        load()
    }

    /**
     * Stores the response's hasMore in more before returning the entries.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) =
        repository.moderation(filters["listing"], page).also { more = it.hasMore }.entries
}

@Composable
fun ModerationLogScreen(onMenu: () -> Unit, model: ModerationLogViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val format = LocalFormat.current
    var listing by remember { mutableStateOf(state.filters["listing"].orEmpty()) }
    // Sets the filter only when the text differs from it, so the first run sends nothing when they
    // already match.
    LaunchedEffect(listing) { if (listing != state.filters["listing"].orEmpty()) model.setFilter("listing", listing) }
    // Label used for entries whose actor name is empty.
    val system = stringResource(R.string.staff_moderation_system)
    StaffScaffold(stringResource(R.string.staff_moderation_title), onMenu) {
        OutlinedTextField(
            listing,
            { listing = it },
            placeholder = { Text(stringResource(R.string.staff_moderation_listing_filter_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        )
        // Each entry shows the action and title, then the actor or the system label and the
        // creation time in the local format.
        StaffListBody(state, stringResource(R.string.staff_moderation_empty), model::load, model::loadMore) { e ->
            StaffItem("${e.action}: ${e.title}", "${e.actorName.ifEmpty { system }} · ${formatTimestamp(format, e.created)}")
        }
    }
}
