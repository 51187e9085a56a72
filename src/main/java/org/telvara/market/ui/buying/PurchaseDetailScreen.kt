/*
 * Shows one of the buyer's orders, found by the orderId navigation argument, with the actions its
 * status allows. PurchaseDetailViewModel keeps the fetched OrderDetailResponse and a busy flag in
 * a StateFlow, and sends one-off outcomes as PurchaseDetailEvent values through a buffered
 * channel. Each form action goes through act, which posts to purchaseAction, swaps in the returned
 * detail and then sends a Toast with the caller's done text. The screen collects events with
 * PurchaseDetailEventCollector, turning each into a snackbar or a Custom Tab. It shows at most one
 * refund, dispute or review panel below the scrolling content.
 */
package org.telvara.market.ui.buying

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Asset
import org.telvara.market.model.OrderDetailResponse
import org.telvara.market.model.OrderStatus
import org.telvara.market.navigation.MarketApp
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.AuditTimeline
import org.telvara.market.ui.components.FormPanel
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.StatusBadge

/**
 * Events are for things that happen once, such as a message, a page to open or a download. Unlike
 * state, they are not replayed.
 */
sealed class PurchaseDetailEvent {
    data class Toast(val message: String) : PurchaseDetailEvent()
    data class OpenUrl(val url: String) : PurchaseDetailEvent()
    data class DownloadAsset(val assetId: String) : PurchaseDetailEvent()
}

/**
 * busy is true only while a purchase action is in flight. It disables the controls that start an
 * action, but the content stays visible.
 */
data class PurchaseDetailUiState(
    val isLoading: Boolean = true,
    val detail: OrderDetailResponse? = null,
    val error: MochiError? = null,
    val busy: Boolean = false,
)

/** One of the buyer's orders: its state, and what the buyer may do with it now. */
@HiltViewModel
class PurchaseDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MarketRepository,
) : ViewModel() {
    /**
     * Read once at construction. A missing argument becomes an empty id, which is then passed to
     * every repository call.
     */
    private val id = savedStateHandle.get<String>("orderId").orEmpty()

    private val _state = MutableStateFlow(PurchaseDetailUiState())
    val state: StateFlow<PurchaseDetailUiState> = _state.asStateFlow()

    /**
     * BUFFERED lets send complete while the screen is not collecting. Events sent meanwhile are
     * delivered once collection resumes, up to the buffer's capacity.
     */
    private val _events = Channel<PurchaseDetailEvent>(Channel.BUFFERED)
    val events: Flow<PurchaseDetailEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            try {
                val detail = repository.purchase(id)
                // After a failed first load detail stays null, which makes the screen show
                // ErrorState with retry.
                _state.update { it.copy(isLoading = false, detail = detail, error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * confirm carries no fields. done is the text shown on success.
     */
    fun confirmDelivery(done: String) = act("confirm", emptyMap(), done)

    fun requestRefund(reason: String, details: String, done: String) = act("refund", mapOf("reason" to reason, "details" to details), done)

    fun dispute(reason: String, details: String, done: String) = act("dispute", mapOf("reason" to reason, "details" to details), done)

    /**
     * The rating is sent as a decimal string, so 4 becomes "4", because every field value is a
     * String.
     */
    fun review(rating: Int, text: String, done: String) = act("review", mapOf("rating" to rating.toString(), "text" to text), done)

    /** Opens the payment page of an order not paid yet. */
    fun continuePayment() {
        viewModelScope.launch {
            try {
                // A failure here only raises a Toast and leaves state alone, so the detail stays
                // on screen.
                _events.send(PurchaseDetailEvent.OpenUrl(repository.continuePayment(id).url))
            } catch (e: Exception) {
                _events.send(PurchaseDetailEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }

    fun downloadAsset(asset: Asset) {
        // Only signals the screen, whose collector answers with a snackbar naming the asset id.
        viewModelScope.launch { _events.send(PurchaseDetailEvent.DownloadAsset(asset.id)) }
    }

    private fun act(action: String, fields: Map<String, String>, done: String) {
        viewModelScope.launch {
            // busy is set before the request and reset to false on both paths, so disabled
            // controls always re-enable.
            _state.update { it.copy(busy = true) }
            try {
                val detail = repository.purchaseAction(id, action, fields)
                // The response replaces the whole detail, so status, refunds, dispute and review
                // all change at once. The buttons shown then follow the new status.
                _state.update { it.copy(busy = false, detail = detail) }
                // Sent after the state update, so the snackbar appears over the refreshed detail.
                _events.send(PurchaseDetailEvent.Toast(done))
            } catch (e: Exception) {
                _state.update { it.copy(busy = false) }
                // Errors go to the snackbar rather than to state.error, so a failed action never
                // replaces the page with ErrorState.
                _events.send(PurchaseDetailEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }
}

/**
 * Shared by the refund and dispute forms. In each pair, the first value is sent as the reason
 * field and the second is its label. The first entry is the default choice.
 */
private val REFUND_REASONS = listOf(
    "not_received" to R.string.market_refund_reason_not_received,
    "not_as_described" to R.string.market_refund_reason_not_as_described,
    "damaged" to R.string.market_refund_reason_damaged,
    "unauthorised" to R.string.market_refund_reason_unauthorised,
    "other" to R.string.market_refund_reason_other,
)

@Composable
fun PurchaseDetailScreen(navController: NavController, model: PurchaseDetailViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so events are collected once for the screen's lifetime. The collector handles
    // them one at a time.
    LaunchedEffect(Unit) { model.events.collect(PurchaseDetailEventCollector(snackbar, context, scope)) }
    // Names the open form panel ("refund", "dispute" or "review"), or null when none is open. Any
    // other value shows no panel.
    var panel by remember { mutableStateOf<String?>(null) }
    var auditExpanded by remember { mutableStateOf(false) }
    MarketPage(stringResource(R.string.market_purchase_title), navController) { padding ->
        val detail = state.detail
        when {
            state.isLoading -> LoadingState()
            // With no detail, the page shows the load error's message, or the not-found text when
            // there is no error. Retry calls load.
            detail == null -> ErrorState(state.error?.userMessage() ?: stringResource(R.string.market_purchase_not_found), onRetry = model::load)
            else -> Column(Modifier.fillMaxSize().padding(padding)) {
                val order = detail.order
                // weight(1f) gives the scrolling content the height left over after the panel
                // below it, so an open panel stays visible under the content.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(order.title ?: detail.listing.title, style = MaterialTheme.typography.titleLarge)
                    order.status?.let { StatusBadge(it.name.lowercase()) }
                    Text(stringResource(R.string.market_purchase_order_label, order.id), style = MaterialTheme.typography.bodySmall)
                    Text(stringResource(R.string.market_purchase_total, formatPrice(order.amount, order.currency)))
                    detail.shipment?.let { Text(stringResource(R.string.market_purchase_track, it.carrier, it.tracking)) }
                    // Each refund is formatted in the order's currency and listed with its own
                    // status.
                    detail.refunds.forEach { Text(stringResource(R.string.market_purchase_refunded_partial, formatPrice(it.amount, order.currency), it.status)) }
                    detail.dispute?.let { Text(stringResource(R.string.market_purchase_dispute_resolution, it.status)) }
                    if (detail.assets.isNotEmpty()) {
                        Text(stringResource(R.string.market_purchase_download_section), style = MaterialTheme.typography.titleMedium)
                        // Each asset row calls downloadAsset when tapped. DigitalAssetsCardContent
                        // is invoked with this RowScope so its text can use weight.
                        detail.assets.forEach { asset ->
                            Row(Modifier.fillMaxWidth().clickable { model.downloadAsset(asset) }.padding(vertical = 8.dp)) { DigitalAssetsCardContent(asset).invoke(this) }
                        }
                    }
                    detail.review?.let { Text(stringResource(R.string.market_purchase_review_your_review, it.rating, it.text)) }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Resolved during composition, so the click lambda below passes a plain
                        // string to the view model.
                        val done = stringResource(R.string.market_purchase_confirm_done)
                        // Each status check is separate, so several buttons can appear together. A
                        // SHIPPED order with no dispute, for example, shows confirm delivery,
                        // refund and dispute.
                        if (order.status == OrderStatus.PENDING) {
                            OutlinedButton(onClick = model::continuePayment) { Text(stringResource(R.string.market_purchase_continue_payment)) }
                        }
                        if (order.status == OrderStatus.SHIPPED) {
                            // Only this button and the panels' submit buttons follow busy; the
                            // other buttons stay enabled while an action runs.
                            OutlinedButton(onClick = { model.confirmDelivery(done) }, enabled = !state.busy) { Text(stringResource(R.string.market_purchase_confirm_delivery)) }
                        }
                        // Refund and dispute open a panel instead of acting at once. The dispute
                        // button disappears once the order has a dispute.
                        if (order.status in listOf(OrderStatus.PAID, OrderStatus.SHIPPED, OrderStatus.COMPLETED)) {
                            OutlinedButton(onClick = { panel = "refund" }) { Text(stringResource(R.string.market_purchase_request_refund)) }
                            if (detail.dispute == null) OutlinedButton(onClick = { panel = "dispute" }) { Text(stringResource(R.string.market_purchase_dispute_title)) }
                        }
                        // Offered only on a completed order that has no review yet, so it
                        // disappears once the returned detail carries one.
                        if (order.status == OrderStatus.COMPLETED && detail.review == null) {
                            OutlinedButton(onClick = { panel = "review" }) { Text(stringResource(R.string.market_purchase_review_section)) }
                        }
                        // Opens a new thread about the order's listing, with the listing id
                        // converted to a string for the route.
                        OutlinedButton(onClick = { navController.navigate(MarketApp.messageThread(order.listing.id.toString(), "new")) }) {
                            Text(stringResource(R.string.market_purchase_message_seller))
                        }
                    }
                    if (detail.audit.isNotEmpty()) {
                        // Tapping the heading toggles the timeline. The flag lives in the screen,
                        // so it resets when the screen leaves composition.
                        Row(Modifier.fillMaxWidth().clickable { auditExpanded = !auditExpanded }) {
                            Text(stringResource(R.string.market_purchase_audit_section), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                            AuditCollapsibleIcon(auditExpanded).invoke()
                        }
                        if (auditExpanded) AuditTimeline(detail.audit)
                    }
                }
                // The panel sits below the scrolling column, outside it, so it does not scroll
                // away with the content.
                when (panel) {
                    "refund", "dispute" -> ReasonPanel(panel == "refund", state.busy, { panel = null }) { reason, details ->
                        val done = context.getString(if (panel == "refund") R.string.market_purchase_refund_done else R.string.market_purchase_dispute_title)
                        // The done text is chosen before the call. The panel then closes straight
                        // away, leaving progress to the busy flag and the outcome to the snackbar.
                        if (panel == "refund") model.requestRefund(reason, details, done) else model.dispute(reason, details, done)
                        panel = null
                    }
                    "review" -> ReviewPanel(state.busy, { panel = null }) { rating, text ->
                        model.review(rating, text, context.getString(R.string.market_purchase_review_submitted))
                        // Closed before the request completes. On failure a snackbar appears, and
                        // the review button stays because review is still null.
                        panel = null
                    }
                }
            }
        }
    }
    SnackbarHost(snackbar)
}

/** A refund request or a dispute: a reason chosen from the list, and details. */
@Composable
private fun ReasonPanel(refund: Boolean, busy: Boolean, onDismiss: () -> Unit, onSubmit: (String, String) -> Unit) {
    // Defaults to the first reason. Closing the panel removes it from composition, so reopening it
    // starts fresh.
    var reason by remember { mutableStateOf(REFUND_REASONS.first().first) }
    var details by remember { mutableStateOf("") }
    // Submit stays disabled until the details hold non-whitespace text and no action is running.
    // The details are trimmed when sent.
    FormPanel(
        stringResource(if (refund) R.string.market_refund_title else R.string.market_purchase_dispute_title),
        stringResource(R.string.market_refund_submit),
        onSubmit = { onSubmit(reason, details.trim()) },
        onDismiss = onDismiss,
        enabled = !busy && details.isNotBlank(),
    ) {
        Text(stringResource(if (refund) R.string.market_refund_reason_label else R.string.market_purchase_dispute_reason))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Single-choice chips: selecting one replaces reason.
            REFUND_REASONS.forEach { (key, label) -> FilterChip(reason == key, onClick = { reason = key }, label = { Text(stringResource(label)) }) }
        }
        OutlinedTextField(details, { details = it }, Modifier.fillMaxWidth(), label = {
            Text(stringResource(if (refund) R.string.market_refund_details_label else R.string.market_purchase_dispute_details))
        })
    }
}

@Composable
private fun ReviewPanel(busy: Boolean, onDismiss: () -> Unit, onSubmit: (Int, String) -> Unit) {
    // The rating starts at 5 and can be set from 1 to 5 with the chips below. Unlike the reason
    // panel, the text may be left empty.
    var rating by remember { mutableStateOf(5) }
    var text by remember { mutableStateOf("") }
    FormPanel(
        stringResource(R.string.market_purchase_review_section),
        stringResource(R.string.market_purchase_review_submit),
        onSubmit = { onSubmit(rating, text.trim()) },
        onDismiss = onDismiss,
        enabled = !busy,
    ) {
        Text(stringResource(R.string.market_purchase_review_rating))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            (1..5).forEach { n -> FilterChip(rating == n, onClick = { rating = n }, label = { Text("$n") }) }
        }
        OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_purchase_review_body)) })
    }
}

/**
 * Bundles the snackbar, context and scope into one collector for the screen's event stream. The
 * scope is used only for openUrl's fallback snackbar.
 */
private class PurchaseDetailEventCollector(
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val scope: CoroutineScope
) : FlowCollector<PurchaseDetailEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so events are handled
     * one at a time and later ones wait.
     */
    override suspend fun emit(value: PurchaseDetailEvent) { when (value) {
        is PurchaseDetailEvent.Toast -> snackbar.showSnackbar(value.message)
        is PurchaseDetailEvent.OpenUrl -> openUrl(
            context,
            value.url,
            snackbar,
            scope
        )
        is PurchaseDetailEvent.DownloadAsset -> snackbar.showSnackbar(
            context.getString(R.string.market_asset_download) + " #${value.assetId}"
        )
    } }
}

/**
 * A composable lambda type implemented as a class. The screen calls it with invoke(this) inside a
 * Row, giving it that RowScope.
 */
private class DigitalAssetsCardContent(private val asset: Asset) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) = with(scope) {
        Icon(Icons.Default.Download, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // A blank filename falls back to the id, so asset 42 shows "Asset #42". weight(1f) takes
        // the row's remaining width, letting long names ellipsize on one line.
        Text(
            asset.filename.ifBlank { "Asset #${asset.id}" },
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Arrow points up while expanded and down while collapsed; the null description makes it
 * decorative for accessibility.
 */
private class AuditCollapsibleIcon(private val expanded: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null
        )
    }
}
