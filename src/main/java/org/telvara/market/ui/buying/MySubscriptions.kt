/*
 * Lists the user's subscriptions and lets each one be paused, resumed, cancelled, reactivated or
 * taken out again. MySubscriptionsViewModel loads them on creation and replaces a single entry in
 * place when changeSubscription returns it. It sends a new subscription's payment URL through a
 * buffered channel, which the screen collects and opens with openUrl. Errors share one field: with
 * nothing loaded they replace the page with a retryable ErrorState, otherwise they show in a
 * snackbar that errorShown then clears. subscriptionActions maps each status to its buttons and
 * action strings.
 */
package org.telvara.market.ui.buying

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.Subscription
import org.telvara.market.model.SubscriptionStatus
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.StatusBadge
import javax.inject.Inject

/**
 * isLoading only goes from true to false, because load never raises it again. A retry therefore
 * keeps the current view until the result arrives.
 */
data class MySubscriptionsUiState(val isLoading: Boolean = true, val subscriptions: List<Subscription> = emptyList(), val error: MochiError? = null)

@HiltViewModel
class MySubscriptionsViewModel @Inject constructor(
    private val repository: MarketRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MySubscriptionsUiState())
    val state: StateFlow<MySubscriptionsUiState> = _state.asStateFlow()

    /**
     * A channel rather than state, so each URL goes once to a single collector and is not replayed
     * after recomposition. BUFFERED lets send return without waiting while no collector is active,
     * up to the buffer's capacity.
     */
    private val _payments = Channel<String>(Channel.BUFFERED)

    /** The payment page of a new subscription to a listing that was cancelled. */
    val payments: Flow<String> = _payments.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            try {
                val subscriptions = repository.subscriptions()
                // error is cleared only on success. A failed reload keeps the previous list and
                // replaces the error.
                _state.update { it.copy(isLoading = false, subscriptions = subscriptions, error = null) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Pauses, resumes, cancels or reactivates [subscription]. */
    fun change(subscription: Subscription, action: String) {
        viewModelScope.launch {
            try {
                val changed = repository.changeSubscription(subscription.id, action)
                // Swaps in the returned subscription by id and keeps the list order. If no entry
                // has that id, the list is unchanged.
                _state.update { s -> s.copy(subscriptions = s.subscriptions.map { if (it.id == changed.id) changed else it }) }
            } catch (e: Exception) {
                // The list stays as it was. With subscriptions loaded, this error shows as a
                // snackbar rather than a full-page error.
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun resubscribe(subscription: Subscription) {
        viewModelScope.launch {
            try {
                // subscribe is given the subscription's listing, and the resulting URL is handed
                // to the screen. The list is not reloaded here.
                _payments.send(repository.subscribe(subscription.listing).url)
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /** Clears an error once it has been shown over the list. */
    fun errorShown() {
        // Clearing the error lets the effect keyed on state.error restart when a later error
        // arrives, even one that compares equal to this one.
        _state.update { it.copy(error = null) }
    }
}

/** The actions a subscription in [status] offers, as the wire action and its label. */
fun subscriptionActions(status: SubscriptionStatus?): List<Pair<String, Int>> = when (status) {
    // In each pair, the first value is the action string and the second is the button label's
    // string resource. Every action except resubscribe is sent to changeSubscription; the screen
    // routes resubscribe to resubscribe instead.
    SubscriptionStatus.ACTIVE -> listOf("pause" to R.string.market_subscriptions_action_pause, "cancel" to R.string.market_subscriptions_action_cancel)
    SubscriptionStatus.PAUSED -> listOf("resume" to R.string.market_subscriptions_action_resume, "cancel" to R.string.market_subscriptions_action_cancel)
    SubscriptionStatus.CANCELLED -> listOf("reactivate" to R.string.market_subscriptions_action_reactivate, "resubscribe" to R.string.market_subscriptions_action_resubscribe)
    // A pending or unknown status offers no buttons.
    SubscriptionStatus.PENDING, null -> emptyList()
}

@Composable
fun MySubscriptionsScreen(navController: NavController, model: MySubscriptionsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so collection starts once when the screen enters composition and runs until
    // it leaves. Each URL opens in a Custom Tab, with a snackbar message if no browser is
    // available.
    LaunchedEffect(Unit) { model.payments.collect { openUrl(context, it, snackbar, scope) } }
    val errorMessage = state.error?.userMessage()
    // Keyed on the error, so the effect restarts whenever the error changes. On an empty list the
    // error is left for the full-page ErrorState instead.
    LaunchedEffect(state.error) {
        if (errorMessage != null && state.subscriptions.isNotEmpty()) {
            snackbar.showSnackbar(errorMessage)
            // Runs only after showSnackbar returns, which happens when the snackbar is dismissed
            // or times out.
            model.errorShown()
        }
    }
    MarketPage(stringResource(R.string.market_subscriptions_title), navController) { padding ->
        Box(Modifier.fillMaxSize()) {
            when {
                state.isLoading -> LoadingState()
                // The full-page error appears only when there is no list to show; with a list
                // loaded, errors go to the snackbar.
                state.error != null && state.subscriptions.isEmpty() -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
                state.subscriptions.isEmpty() -> EmptyState(Icons.Default.Repeat, stringResource(R.string.market_subscriptions_empty), stringResource(R.string.market_subscriptions_empty_body))
                else -> LazyColumn(Modifier.padding(padding)) {
                    items(state.subscriptions, key = { it.id }) { sub ->
                        Column(Modifier.fillMaxWidth().clickable { navController.navigate("market/subscription/${sub.id}") }.padding(16.dp)) {
                            Text(sub.title.orEmpty(), style = MaterialTheme.typography.titleSmall)
                            // Any interval other than YEARLY, including null, is labelled per
                            // month.
                            val per = stringResource(if (sub.interval == Interval.YEARLY) R.string.market_subscriptions_per_year else R.string.market_subscriptions_per_month)
                            // A missing currency is formatted as GBP.
                            Text("${formatPrice(sub.amount, sub.currency ?: Currency.GBP)} $per")
                            sub.status?.let { StatusBadge(it.name.lowercase()) }
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Resubscribe starts a new subscription and payment rather than
                                // changing this one, so it goes to resubscribe. Every other action
                                // string goes to change.
                                subscriptionActions(sub.status).forEach { (action, label) ->
                                    TextButton(onClick = { if (action == "resubscribe") model.resubscribe(sub) else model.change(sub, action) }) { Text(stringResource(label)) }
                                }
                            }
                        }
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
            // Placed in the Box after the when so it draws above the list, aligned to the bottom
            // and inset by the page padding.
            SnackbarHost(snackbar, Modifier.padding(padding).align(Alignment.BottomCenter))
        }
    }
}
