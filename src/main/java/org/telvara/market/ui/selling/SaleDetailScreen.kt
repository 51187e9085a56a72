/*
 * Shows one sale to its seller and runs the seller's actions on it: shipping, refunding, answering
 * a dispute with evidence files, answering a review and messaging the buyer. SaleDetailViewModel
 * reads the order id from the navigation arguments, loads the full OrderDetailResponse and holds
 * it in SaleDetailUiState. Each action goes through act, which marks the state busy, sends the
 * request, then replaces order and detail with the reply or sets a notice. SaleDetailScreen
 * collects that state and shows the sale above a notice line and at most one form panel.
 * saleDetailListItems, fed through SaleDetailListBuilder, lays out the sale's sections.
 */
package org.telvara.market.ui.selling

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Currency
import org.telvara.market.model.Listing
import org.telvara.market.model.Order
import org.telvara.market.model.OrderDetailResponse
import org.telvara.market.model.OrderStatus
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.AuditTimeline
import org.telvara.market.ui.components.FormPanel
import org.telvara.market.ui.components.MarketPage

/** For the server address that a sale's photo thumbnail is fetched from. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SaleDetailEntryPoint {
    /**
     * Resolved from the application with EntryPointAccessors inside the composable, because a
     * composable cannot take constructor injection.
     */
    fun sessionManager(): SessionManager
}

/**
 * busy covers any action in flight and disables most action buttons. notice holds the latest
 * action or messaging failure shown under the list. evidence collects the files picked for a
 * dispute response until that response is sent.
 */
data class SaleDetailUiState(
    val order: Order? = null,
    val detail: OrderDetailResponse = OrderDetailResponse(),
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val evidence: List<Uri> = emptyList(),
)

/** One sale: its summary, fees, shipping, refunds, dispute, review and history, and the seller's actions on it. */
@HiltViewModel
class SaleDetailViewModel @Inject constructor(
    private val repo: MarketRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The id comes from the navigation argument named orderId. A missing argument yields an empty
     * string, which is still passed to the repository.
     */
    private val id = savedStateHandle.get<String>("orderId").orEmpty()

    private val _state = MutableStateFlow(SaleDetailUiState())
    val state: StateFlow<SaleDetailUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Unlike act, loading does not touch busy or notice. A previous error stays set while
            // a retry is loading and is cleared only when a fetch succeeds.
            _state.update { it.copy(isLoading = true) }
            try {
                val detail = repo.sale(id)
                // order is copied out of the same detail, so both fields always describe one
                // fetch.
                _state.update { it.copy(isLoading = false, order = detail.order, detail = detail, error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Sends carrier and tracking as the parameters of a ship action. fallback is the text shown
     * when the failure has no message of its own.
     */
    fun ship(carrier: String, tracking: String, fallback: String) = act(fallback) { repo.saleAction(id, "ship", mapOf("carrier" to carrier, "tracking" to tracking)) }

    /** Refunds [amountText] (in the order's currency) for [reason]. */
    fun refund(amountText: String, reason: String, fallback: String) = act(fallback) {
        // Without a loaded order, the amount is read in GBP; otherwise the order's currency
        // decides how toMinorUnits converts the typed text. The result is sent as a decimal
        // string.
        val currency = _state.value.order?.currency ?: org.telvara.market.model.Currency.GBP
        repo.saleAction(id, "refund", mapOf("amount" to toMinorUnits(amountText, currency).toString(), "reason" to reason))
    }

    /**
     * Each pick is appended, so picking twice keeps both sets, repeats included. An empty result
     * from a cancelled picker adds nothing.
     */
    fun attachEvidence(uris: List<Uri>) = _state.update { it.copy(evidence = it.evidence + uris) }

    fun respondToDispute(text: String, resolver: ContentResolver, fallback: String) = act(fallback) {
        // The evidence list is cleared only after the response call returns. If the call throws,
        // the picked files remain for another attempt.
        repo.respondToDispute(id, text, _state.value.evidence, resolver).also { _state.update { it.copy(evidence = emptyList()) } }
    }

    fun respondToReview(text: String, fallback: String) {
        // With no review loaded, the call does nothing: busy is not set and no notice appears.
        val review = _state.value.detail.review ?: return
        act(fallback) {
            val answered = repo.respond(review.id, text)
            // The answered review is placed into the current detail, leaving the rest of it,
            // including the order, as it was.
            _state.value.detail.copy(review = answered)
        }
    }

    /** Opens (starting it if need be) the seller's conversation with this sale's buyer. */
    fun messageBuyer(open: (Long) -> Unit) {
        // This runs outside act, so busy is not set, and a failure sets notice without any
        // fallback text. open receives the thread's id on success.
        viewModelScope.launch {
            try {
                open(repo.saleThread(id).id)
            } catch (e: Exception) {
                _state.update { it.copy(notice = e.toMochiError().userMessage()) }
            }
        }
    }

    /**
     * All seller actions share this path. busy is raised and any old notice is cleared before the
     * call, and on success order and detail are both replaced by the returned response. On
     * failure, the previous data stays, and notice shows the error's message, or fallback when
     * that message is empty.
     */
    private fun act(fallback: String, block: suspend () -> OrderDetailResponse) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, notice = null) }
            try {
                val detail = block()
                _state.update { it.copy(busy = false, order = detail.order, detail = detail) }
            } catch (e: Exception) {
                _state.update { it.copy(busy = false, notice = e.toMochiError().userMessage().ifEmpty { fallback }) }
            }
        }
    }
}

@Composable
fun SaleDetailScreen(navController: NavController, viewModel: SaleDetailViewModel = hiltViewModel()) {
    // Kept as a State rather than delegated, so the same holder can be handed on and read through
    // value.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    // Read once for the life of this composition; a null server address becomes an empty string.
    val serverUrl = remember { EntryPointAccessors.fromApplication(context, SaleDetailEntryPoint::class.java).sessionManager().serverUrlNow().orEmpty() }
    // These flags live in the composition, not the view model, so they are lost when the screen
    // leaves composition, including on configuration changes.
    val auditExpanded = remember { mutableStateOf(false) }
    val shipOpen = remember { mutableStateOf(false) }
    val refundOpen = remember { mutableStateOf(false) }
    val disputeOpen = remember { mutableStateOf(false) }
    // Resolved here because the callbacks that need it run outside composition, where
    // stringResource cannot be called.
    val reviewFailed = stringResource(R.string.market_sale_review_response_failed)
    MarketPage(stringResource(R.string.market_sale_title), navController) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.weight(1f)) {
                // Invoked with empty PaddingValues because the enclosing Column has already
                // applied the page padding.
                SaleDetailScreenBoxContent(serverUrl, viewModel, reviewFailed, navController, state, auditExpanded, shipOpen, refundOpen, disputeOpen)
                    .invoke(androidx.compose.foundation.layout.PaddingValues())
            }
            // The notice sits below the list and above any open panel, in the theme's error color.
            state.value.notice?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            when {
                // The branches are checked in order, so if more than one flag were set, only the
                // first matching panel would show.
                shipOpen.value -> ShipPanel(state.value.busy, { shipOpen.value = false }) { carrier, tracking ->
                    viewModel.ship(carrier, tracking, context.getString(R.string.market_sale_ship_failed))
                    // The panel closes straight away, before the request finishes, so the outcome
                    // reaches the user only through notice or the refreshed sale. The failure text
                    // was read with context.getString because this lambda is not composable.
                    shipOpen.value = false
                }
                refundOpen.value -> RefundPanel(state.value.busy, { refundOpen.value = false }) { amount, reason ->
                    viewModel.refund(amount, reason, context.getString(R.string.market_refund_dialog_failed))
                    refundOpen.value = false
                }
                // The content resolver is passed so the repository can read the picked evidence
                // files.
                disputeOpen.value -> DisputePanel(viewModel, state.value, { disputeOpen.value = false }) { text ->
                    viewModel.respondToDispute(text, context.contentResolver, context.getString(R.string.market_dispute_dialog_failed))
                    disputeOpen.value = false
                }
            }
        }
    }
}

/** The whole sale as a list, summary first. */
@Composable
fun SaleDetailBody(
    order: Order,
    state: SaleDetailUiState,
    serverUrl: String,
    auditExpanded: Boolean,
    onToggleAudit: () -> Unit,
    onOpenShip: () -> Unit,
    onOpenRefund: () -> Unit,
    onOpenDispute: () -> Unit,
    onRespondReview: (String) -> Unit,
    onMessageBuyer: () -> Unit,
) {
    // Format is read here in composition because the list-building code runs outside composition
    // and receives it as a plain value.
    val format = LocalFormat.current
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = SaleDetailListBuilder(
            order, state.detail, serverUrl, format, state, auditExpanded,
            onToggleAudit, onOpenShip, onOpenRefund, onOpenDispute, onRespondReview, onMessageBuyer,
        ),
    )
}

/**
 * Emits the sale's sections in a fixed order: summary card, fees if present, shipping, refunds,
 * dispute and review if present, the message-buyer button, and history only when it has entries.
 * Action buttons appear only in order statuses that allow them and are disabled while busy.
 */
fun LazyListScope.saleDetailListItems(
    order: Order,
    response: OrderDetailResponse,
    serverUrl: String,
    format: Format,
    state: SaleDetailUiState,
    auditExpanded: Boolean,
    onToggleAudit: () -> Unit,
    onOpenShip: () -> Unit,
    onOpenRefund: () -> Unit,
    onOpenDispute: () -> Unit,
    onRespondReview: (String) -> Unit,
    onMessageBuyer: () -> Unit,
) {
    // Every amount on the page, fees and refunds included, is formatted in the order's currency.
    val currency = order.currency
    item { SaleDetailBodyItem(response.listing, serverUrl, order, format).run { Content() } }
    response.fees?.let { fees ->
        item {
            Column {
                Section(R.string.market_sale_section_fees)
                Text(stringResource(R.string.market_sale_fee_gross, formatPrice(fees.gross, currency)))
                Text(stringResource(R.string.market_sale_fee_stripe, formatPrice(fees.processor, currency)))
                Text(stringResource(R.string.market_sale_fee_mochi, formatPrice(fees.platform, currency)))
                Text(stringResource(R.string.market_sale_fee_payout, formatPrice(fees.payout, currency)), style = MaterialTheme.typography.titleSmall)
            }
        }
    }
    item {
        Column {
            Section(R.string.market_sale_section_shipping)
            val shipment = response.shipment
            if (shipment != null) {
                Text(stringResource(R.string.market_sale_carrier_label) + ": " + shipment.carrier)
                Text(stringResource(R.string.market_sale_tracking_label) + ": " + shipment.tracking)
            } else if (order.status == OrderStatus.PAID) {
                // With no shipment recorded, shipping can be started only from PAID; in any other
                // status the section shows just its heading.
                OutlinedButton(onClick = onOpenShip, enabled = !state.busy) { Text(stringResource(R.string.market_sale_ship_action)) }
            }
        }
    }
    item {
        Column {
            Section(R.string.market_sale_section_refund)
            // Each refund is one line of amount, reason and status, in the order the response
            // lists them.
            response.refunds.forEach { Text("${formatPrice(it.amount, currency)} · ${it.reason} · ${it.status}") }
            // Refunds can be started from PAID, SHIPPED or COMPLETED; other statuses show only the
            // refund history.
            if (order.status in listOf(OrderStatus.PAID, OrderStatus.SHIPPED, OrderStatus.COMPLETED)) {
                OutlinedButton(onClick = onOpenRefund, enabled = !state.busy) { Text(stringResource(R.string.market_sale_refund_action)) }
            }
        }
    }
    response.dispute?.let { dispute ->
        item {
            Column {
                Section(R.string.market_sale_section_dispute)
                Text(stringResource(R.string.market_sale_dispute_stripe_reason, dispute.reason) + " · " + dispute.details)
                // Any dispute status other than open and responded is labelled resolved.
                val stateLabel = when (dispute.status) {
                    "open" -> R.string.market_sale_dispute_state_open
                    "responded" -> R.string.market_sale_dispute_state_responded
                    else -> R.string.market_sale_dispute_state_resolved
                }
                Text(stringResource(stateLabel))
                // A due time of zero or less means no deadline is shown.
                if (dispute.due > 0) Text(stringResource(R.string.market_sale_dispute_evidence_due, formatTimestamp(format, dispute.due)))
                if (dispute.response.isNotEmpty()) Text(dispute.response)
                dispute.evidence.forEach { Text(it.filename) }
                // Only an open dispute can still be answered; once it is responded, the button
                // disappears.
                if (dispute.status == "open") {
                    OutlinedButton(onClick = onOpenDispute, enabled = !state.busy) { Text(stringResource(R.string.market_sale_dispute_respond)) }
                }
            }
        }
    }
    response.review?.let { review ->
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Section(R.string.market_sale_section_review)
                // The rating is drawn as that many stars, so a rating of 4 gives four stars, then
                // a space and the review text.
                Text("★".repeat(review.rating) + " " + review.text)
                if (review.response.isNotEmpty()) {
                    Text(stringResource(R.string.market_sale_review_response_existing, review.response))
                } else {
                    // Keyed on the review id, so a different review starts with an empty draft.
                    // The draft is trimmed on submit, and the button stays disabled while the
                    // draft is blank or an action is running.
                    var text by remember(review.id) { mutableStateOf("") }
                    Text(stringResource(R.string.market_sale_review_no_response_yet), style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_sale_review_response_label)) })
                    Button(onClick = { onRespondReview(text.trim()) }, enabled = text.isNotBlank() && !state.busy) {
                        ReviewPanelSubmitLabel(state.busy).run { Content() }
                    }
                }
            }
        }
    }
    // Unlike the other actions, this button ignores busy, since messaging runs outside act.
    item { OutlinedButton(onClick = onMessageBuyer) { Text(stringResource(R.string.market_sale_message_buyer)) } }
    // With no history entries, the whole section, header included, is left out.
    if (response.audit.isNotEmpty()) {
        item {
            Column {
                // The whole header row toggles the section. The expand or collapse label follows
                // auditExpanded, and the timeline is composed only while expanded.
                Row(Modifier.fillMaxWidth().clickable(onClick = onToggleAudit)) {
                    Text(stringResource(R.string.market_sale_section_audit), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(if (auditExpanded) R.string.market_sale_audit_collapse else R.string.market_sale_audit_expand))
                }
                if (auditExpanded) AuditTimeline(response.audit)
            }
        }
    }
}

/**
 * Takes a string resource id and draws it as a section heading with a small gap above.
 */
@Composable
private fun Section(title: Int) = Text(stringResource(title), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)

@Composable
private fun ShipPanel(busy: Boolean, onDismiss: () -> Unit, onSubmit: (String, String) -> Unit) {
    // The fields start empty each time the panel opens, because the panel leaves composition when
    // closed.
    var carrier by remember { mutableStateOf("") }
    var tracking by remember { mutableStateOf("") }
    // Submit needs a carrier but accepts an empty tracking value; both are trimmed before sending.
    FormPanel(stringResource(R.string.market_ship_dialog_title), stringResource(R.string.market_ship_dialog_submit), { onSubmit(carrier.trim(), tracking.trim()) }, onDismiss, !busy && carrier.isNotBlank()) {
        OutlinedTextField(carrier, { carrier = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_sale_carrier_label)) })
        OutlinedTextField(tracking, { tracking = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_sale_tracking_label)) })
    }
}

@Composable
private fun RefundPanel(busy: Boolean, onDismiss: () -> Unit, onSubmit: (String, String) -> Unit) {
    var amount by remember { mutableStateOf("") }
    // reason defaults to the customer-request key, and the chips below set it to one of three
    // fixed keys. The key is sent as written, while the amount is trimmed.
    var reason by remember { mutableStateOf("requested_by_customer") }
    FormPanel(stringResource(R.string.market_refund_dialog_title), stringResource(R.string.market_refund_dialog_submit), { onSubmit(amount.trim(), reason) }, onDismiss, !busy && amount.isNotBlank()) {
        OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_refund_dialog_amount_label)) })
        Row {
            listOf(
                "requested_by_customer" to R.string.market_refund_dialog_reason_requested,
                "duplicate" to R.string.market_refund_dialog_reason_duplicate,
                "fraudulent" to R.string.market_refund_dialog_reason_fraud,
            ).forEach { (key, label) ->
                androidx.compose.material3.FilterChip(reason == key, onClick = { reason = key }, label = { Text(stringResource(label)) })
            }
        }
    }
}

@Composable
private fun DisputePanel(viewModel: SaleDetailViewModel, state: SaleDetailUiState, onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    // Picked files go straight into the view model, so they outlive this panel and are counted
    // below. The typed text does not, and is lost when the panel closes.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { viewModel.attachEvidence(it) }
    FormPanel(stringResource(R.string.market_dispute_dialog_title), stringResource(R.string.market_dispute_dialog_submit), { onSubmit(text.trim()) }, onDismiss, !state.busy && text.isNotBlank()) {
        OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_dispute_dialog_response_label)) })
        Row {
            TextButton(onClick = { pick.launch("*/*") }) { Text(stringResource(R.string.market_dispute_dialog_attach)) }
            if (state.evidence.isNotEmpty()) Text(stringResource(R.string.market_dispute_dialog_attach_count, state.evidence.size), Modifier.padding(12.dp))
        }
    }
}

/** List item showing the sale summary in an outlined card. */
private class SaleDetailBodyItem(
    private val listing: Listing,
    private val serverUrl: String,
    private val order: Order,
    private val format: Format,
) {

  /**
   * Uses a LazyItemScope receiver, reached with run inside the item block of saleDetailListItems,
   * which supplies that scope.
   */
  @Composable
  fun LazyItemScope.Content() {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.outlinedCardColors()) {
      // Card's content lambda supplies the ColumnScope that Content needs as its receiver, and run
      // brings that member extension into reach.
      SaleDetailBodyCardContent(listing, serverUrl, order, format).run { Content() }
    }
  }
}

/** Adds the sale detail items to a lazy list. */
private class SaleDetailListBuilder(
    private val order: Order,
    private val response: OrderDetailResponse,
    private val serverUrl: String,
    private val format: Format,
    private val state: SaleDetailUiState,
    private val auditExpanded: Boolean,
    private val onToggleAudit: () -> Unit,
    private val onOpenShip: () -> Unit,
    private val onOpenRefund: () -> Unit,
    private val onOpenDispute: () -> Unit,
    private val onRespondReview: (String) -> Unit,
    private val onMessageBuyer: () -> Unit,
) : (LazyListScope) -> Unit {

  /**
   * Implementing the function type lets an instance be passed wherever a LazyListScope content
   * lambda is expected.
   */
  override fun invoke(scope: LazyListScope) {
    // Arguments are positional, so their order must match saleDetailListItems. Several callbacks
    // share the type () -> Unit, so swapping two would still compile but wire the wrong action.
    scope.saleDetailListItems(
        order,
        response,
        serverUrl,
        format,
        state,
        auditExpanded,
        onToggleAudit,
        onOpenShip,
        onOpenRefund,
        onOpenDispute,
        onRespondReview,
        onMessageBuyer,
    )
  }
}

/** Label of the review response submit button. */
private class ReviewPanelSubmitLabel(
    private val submitting: Boolean,
) {

  /**
   * Needs a RowScope receiver, which the Button content lambda provides; the call site reaches it
   * with run.
   */
  @Composable
  fun RowScope.Content() {
    // The label switches to the submitting text while submitting is true, and back once it is
    // false.
    Text(
        if (submitting) stringResource(R.string.market_sale_review_response_submitting)
        else stringResource(R.string.market_sale_review_response_submit),
    )
  }
}
