/*
 * Lists disputes for staff and lets them resolve open ones. The view model fetches disputes by
 * status and sends resolutions through the repository, and the screen reads its state flow.
 * Choosing Resolve stores the dispute in resolving, which opens a notes dialog. On confirm, the
 * refund text is checked against the dispute's total. If it passes, resolve runs with a callback
 * that clears resolving and closes the dialog. Choosing History stores the dispute in history,
 * which shows its order's audit timeline until dismissed.
 */
package org.telvara.staff.ui.disputes

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import org.telvara.staff.model.Dispute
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
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Hands the base class the events bus, the kind "dispute" and "status" as the only filter key,
 * which fetch reads back.
 */
@HiltViewModel
class DisputesViewModel @Inject constructor(
    private val repository: StaffRepository,
    eventsBus: StaffEventsBus,
    savedStateHandle: SavedStateHandle,
) : StaffListViewModel<Dispute>(eventsBus, "dispute", savedStateHandle, listOf("status")) {
    init {
        load()
    }

    /**
     * A missing status key passes null to the repository.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) = repository.disputes(filters["status"])

    /** Resolves for the buyer or the seller, refunding [refund] minor units (none for 0). */
    fun resolve(dispute: Dispute, resolution: String, refund: Long, notes: String, onDone: () -> Unit) =
        act(onDone) { repository.act("disputes", dispute.id, "resolve", "resolution" to resolution, "refund" to refund.toString(), "notes" to notes) }
}

/** The refund typed in major units, in minor units; null when it isn't a number. */
internal fun refundMinor(text: String): Long? =
    text.trim().ifEmpty { "0" }.toBigDecimalOrNull()?.movePointRight(2)?.setScale(0, java.math.RoundingMode.HALF_UP)?.toLong()

/**
 * Formats minor units with two decimals: 1234 with "eur" gives "12.34 EUR", and 5 gives "0.05
 * EUR".
 */
private fun money(minor: Long, currency: String) = "${BigDecimal(minor).movePointLeft(2).toPlainString()} ${currency.uppercase()}"

@Composable
fun DisputesScreen(
    onMenu: () -> Unit,
    model: DisputesViewModel = hiltViewModel(),
    audit: AuditTimelineHostViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    // The dispute under review; non-null while the resolve dialog is open.
    var resolving by remember { mutableStateOf<Dispute?>(null) }
    var history by remember { mutableStateOf<Dispute?>(null) }
    StaffScaffold(stringResource(R.string.staff_disputes_title), onMenu) {
        FilterRow(
            listOf(
                null to stringResource(R.string.staff_disputes_any_status),
                "open" to stringResource(R.string.staff_disputes_status_open),
                "resolved_buyer" to stringResource(R.string.staff_disputes_status_resolved_buyer),
                "resolved_seller" to stringResource(R.string.staff_disputes_status_resolved_seller),
            ),
            state.filters["status"],
        ) { model.setFilter("status", it) }
        // Open disputes get Resolve before History; any other status spreads an empty array,
        // leaving only History.
        StaffListBody(state, stringResource(R.string.staff_disputes_empty), model::load) { d ->
            StaffItem(
                d.title,
                "${d.reason} · ${money(d.total, d.currency)} · ${stringResource(R.string.staff_disputes_meta_refunded)} ${money(d.refunded, d.currency)} · ${d.status}",
                *(if (d.status == "open") arrayOf(stringResource(R.string.staff_disputes_resolve) to { resolving = d }) else emptyArray()),
                stringResource(R.string.staff_disputes_history) to { history = d },
            )
        }
    }
    // The dialog's fields are remembered inside this branch, so closing and reopening starts again
    // at buyer with an empty refund.
    resolving?.let { dispute ->
        var resolution by remember { mutableStateOf("buyer") }
        var refund by remember { mutableStateOf("") }
        // Resource id of the validation message shown under the field, or null.
        var invalid by remember { mutableStateOf<Int?>(null) }
        NotesDialog(
            title = stringResource(R.string.staff_disputes_dialog_title_review),
            confirmLabel = stringResource(R.string.staff_disputes_resolve),
            submitting = state.submitting,
            error = state.actionError,
            onConfirm = { notes ->
                val minor = refundMinor(refund)
                invalid = when {
                    // refundMinor reads major units with two decimals, rounding half up. "12.345"
                    // gives 1235 and an empty field gives 0. "-1" gives -100 and is refused, and
                    // text that isn't a number gives null.
                    minor == null || minor < 0 -> R.string.staff_disputes_refund_must_be_positive
                    // The refund may equal the total but not exceed it: on a 5000 total, "50" is
                    // allowed and "50.01" is not.
                    minor > dispute.total -> R.string.staff_disputes_refund_exceeds_total
                    else -> null
                }
                if (invalid == null && minor != null) model.resolve(dispute, resolution, minor, notes) { resolving = null }
            },
            onDismiss = { resolving = null },
        ) {
            // A two-way choice between buyer and seller; a null pick falls back to buyer, so
            // resolution is never null.
            FilterRow(
                listOf("buyer" to stringResource(R.string.staff_disputes_resolution_buyer), "seller" to stringResource(R.string.staff_disputes_resolution_seller)),
                resolution,
            ) { resolution = it ?: "buyer" }
            OutlinedTextField(refund, { refund = it }, label = { Text(stringResource(R.string.staff_disputes_refund_amount_label)) })
            invalid?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        }
    }
    // The history shown is the order's, keyed by the dispute's order rather than its own id.
    history?.let { AuditTimelineHost("order", it.order, audit) { history = null } }
}
