/*
 * Shows one subscription with its billing and the actions its status allows.
 * SubscriptionDetailViewModel loads the detail for the id in its navigation arguments and splits
 * it into two flows: state for the subscription, listing and flags, and billing for the charges
 * and next-due time. The action buttons call pause, resume, reactivate or cancel, which post the
 * action and swap in the subscription the server returns. Failures travel as Toast events through
 * a channel, and the screen's collector turns them into snackbars.
 */
package org.telvara.market.ui.buying

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.api.SubscriptionDetailResponse
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Currency
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.StatusBadge

/** The one kind of message the subscription page shows. */
sealed class SubscriptionDetailEvent {
    /**
     * Carries text that is already user-facing, shown as is in a snackbar.
     */
    data class Toast(val message: String) : SubscriptionDetailEvent()
}

/**
 * Both state flows start from default values and are replaced only by load. Each action updates
 * state alone, so billing keeps the values from the last load.
 */
@HiltViewModel
class SubscriptionDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MarketRepository,
) : ViewModel() {
    /**
     * Read once from the navigation arguments. A missing argument gives an empty id rather than
     * null.
     */
    private val id = savedStateHandle.get<String>("subscriptionId").orEmpty()

    private val _state = MutableStateFlow(SubscriptionDetailUiState())
    val state: StateFlow<SubscriptionDetailUiState> = _state.asStateFlow()

    private val _billing = MutableStateFlow(SubscriptionDetailResponse())

    /** The charges so far and the next one due. */
    val billing: StateFlow<SubscriptionDetailResponse> = _billing.asStateFlow()

    /**
     * Buffered, so a Toast sent while nothing collects waits instead of being lost. receiveAsFlow
     * hands each event to a single collector, once.
     */
    private val _events = Channel<SubscriptionDetailEvent>(Channel.BUFFERED)
    val events: Flow<SubscriptionDetailEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    /**
     * load does not set isLoading back to true. A retry from the error view therefore keeps that
     * view until the call ends, and success clears error.
     */
    fun load() {
        viewModelScope.launch {
            try {
                val detail = repository.subscription(id)
                // billing is set before state, so when state reports the page loaded, the matching
                // billing is already in place.
                _billing.value = detail
                _state.update { it.copy(isLoading = false, subscription = detail.subscription, listing = detail.listing, error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Each public action passes its own action name to change, which sends it to the repository
     * unchanged.
     */
    fun pause() = change("pause")
    fun resume() = change("resume")
    fun reactivate() = change("reactivate")
    fun cancel() = change("cancel")

    private fun change(action: String) {
        viewModelScope.launch {
            // mutating disables every action button while the call runs. On success the returned
            // subscription replaces the old one, and the buttons are rebuilt from its new status.
            _state.update { it.copy(mutating = true) }
            try {
                val changed = repository.changeSubscription(id, action)
                _state.update { it.copy(mutating = false, subscription = changed) }
            } catch (e: Exception) {
                _state.update { it.copy(mutating = false) }
                // send suspends only if the channel buffer is full.
                _events.send(SubscriptionDetailEvent.Toast(e.toMochiError().userMessage()))
            }
        }
    }
}

@Composable
fun SubscriptionDetailScreen(navController: NavController, model: SubscriptionDetailViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val billing by model.billing.collectAsState()
    // remember keeps one host across recompositions, so the collector below and the SnackbarHost
    // share it.
    val snackbar = remember { SnackbarHostState() }
    val format = LocalFormat.current
    // LaunchedEffect(Unit) starts collecting once when the screen enters composition and stops
    // when it leaves. Events sent meanwhile wait in the channel.
    LaunchedEffect(Unit) { model.events.collect(SubscriptionDetailEventCollector(snackbar)) }
    MarketPage(stringResource(R.string.market_subscription_detail_title), navController) { padding ->
        val sub = state.subscription
        when {
            state.isLoading -> LoadingState()
            // A null subscription covers both a failed load and a response without one. The
            // error's message is used when there is one, else the not-found text. Retry calls
            // load.
            sub == null -> ErrorState(state.error?.userMessage() ?: stringResource(R.string.market_subscription_detail_not_found), onRetry = model::load)
            else -> Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A subscription without a currency is priced in GBP. The same currency formats
                // the amount and every past charge.
                val currency = sub.currency ?: Currency.GBP
                Text(state.listing?.title.orEmpty(), style = MaterialTheme.typography.titleLarge)
                // The status name is lowercased here, and StatusBadge capitalises its first
                // letter. A name written in capitals therefore shows with only its first letter
                // capital.
                sub.status?.let { StatusBadge(it.name.lowercase()) }
                Text(stringResource(R.string.market_subscription_detail_billing_info), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.market_subscription_detail_charge_amount, formatPrice(sub.amount, currency)))
                // A next-billing time of zero or less hides this line.
                if (billing.next > 0) Text(stringResource(R.string.market_subscription_detail_next_billing, formatTimestamp(format, billing.next)))
                Text(stringResource(R.string.market_subscription_detail_billing_history), style = MaterialTheme.typography.titleMedium)
                if (billing.charges.isEmpty()) Text(stringResource(R.string.market_subscription_detail_billing_history_empty))
                // Each past charge is one line of its formatted time and amount, in the order
                // billing.charges holds them.
                billing.charges.forEach { Text("${formatTimestamp(format, it.created)} · ${formatPrice(it.amount, currency)}") }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // remember(model) keeps each action object the same across recompositions for
                    // as long as the model is the same. cancel uses a plain method reference
                    // instead. The keys must match the action names subscriptionActions returns.
                    val actions = mapOf<String, () -> Unit>(
                        "pause" to remember(model) { SubscriptionDetailPauseAction(model) },
                        "resume" to remember(model) { SubscriptionDetailResumeAction(model) },
                        "reactivate" to remember(model) { SubscriptionDetailReactivateAction(model) },
                        "cancel" to model::cancel,
                    )
                    // subscriptionActions gives (action, label resource) pairs for the status.
                    // Pairs whose action has no entry in the map are dropped, so getValue always
                    // finds one.
                    subscriptionActions(sub.status).filter { it.first in actions }.forEach { (action, label) ->
                        OutlinedButton(onClick = actions.getValue(action), enabled = !state.mutating) { Text(stringResource(label)) }
                    }
                }
                // Placed last in the column, so snackbars appear below the buttons and only on the
                // loaded page.
                SnackbarHost(snackbar)
            }
        }
    }
}

/**
 * Turns each event from the view model into a snackbar showing its message.
 */
private class SubscriptionDetailEventCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<SubscriptionDetailEvent> {
    override suspend fun emit(value: SubscriptionDetailEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so later events wait their turn.
        when (value) {
            is SubscriptionDetailEvent.Toast -> snackbar.showSnackbar(value.message)
        }
    }
}

/**
 * Pause, resume and reactivate are wrapped in small function objects bound to one model. The
 * remembered value is then an ordinary () -> Unit the button can call.
 */
private class SubscriptionDetailPauseAction(
    private val receiver: SubscriptionDetailViewModel,
) : () -> Unit {
    override fun invoke() { (receiver as SubscriptionDetailViewModel).pause() }
}

private class SubscriptionDetailResumeAction(
    private val receiver: SubscriptionDetailViewModel,
) : () -> Unit {
    /**
     * The cast holds because the constructor only accepts a SubscriptionDetailViewModel.
     */
    override fun invoke() { (receiver as SubscriptionDetailViewModel).resume() }
}

/**
 * Zero-arity reference: invoke calls reactivate() on the receiver bound at construction.
 */
private class SubscriptionDetailReactivateAction(
    private val receiver: SubscriptionDetailViewModel,
) : () -> Unit {
    override fun invoke() { (receiver as SubscriptionDetailViewModel).reactivate() }
}

/** For a subscription page shown outside a view model's reach. */
@dagger.hilt.EntryPoint
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
interface SubscriptionDetailEntryPoint {
    /**
     * Lets code without constructor injection fetch the app-wide MarketRepository through
     * EntryPointAccessors on the application.
     */
    fun marketRepository(): MarketRepository
}
