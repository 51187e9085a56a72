/*
 * Shows the user's orders as a list of tappable rows, each leading to that order's detail route.
 * MyPurchasesViewModel fetches the orders from MarketRepository once on creation, and again
 * whenever load is called. It publishes progress, the list or a converted error through a single
 * StateFlow of MyPurchasesUiState. MyPurchasesScreen collects that flow and shows one of four
 * views: loading, error, empty or the list. The error view's retry calls back into load.
 */
package org.telvara.market.ui.buying

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Order
import org.telvara.market.navigation.MarketApp
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.StatusBadge
import javax.inject.Inject

/**
 * isLoading starts true so the first frame shows the spinner before load's coroutine has run.
 * orders and error are set separately, so a failed reload keeps the last fetched list in state,
 * though the screen shows the error instead.
 */
data class MyPurchasesUiState(val isLoading: Boolean = true, val orders: List<Order> = emptyList(), val error: MochiError? = null)

/** The user's orders, newest first. */
@HiltViewModel
class MyPurchasesViewModel @Inject constructor(
    private val repository: MarketRepository,
) : ViewModel() {
    /**
     * Only the view model writes _state, and the screen sees only the read-only state. Every write
     * goes through update, so overlapping reloads each apply their copy atomically.
     */
    private val _state = MutableStateFlow(MyPurchasesUiState())
    val state: StateFlow<MyPurchasesUiState> = _state.asStateFlow()

    /**
     * Fetching from init starts the request as soon as Hilt creates the view model, before the
     * screen first collects state.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Resetting error matters on retry: while error is non-null the screen keeps showing
            // ErrorState, so clearing it and raising isLoading switches straight to the spinner.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                // Runs in viewModelScope, so the call is cancelled with the view model. The
                // returned list is shown in the order it comes back.
                val orders = repository.purchases()
                _state.update { it.copy(isLoading = false, orders = orders) }
            } catch (e: Exception) {
                // Any exception becomes a MochiError, and orders is left untouched.
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyPurchasesScreen(navController: NavController, model: MyPurchasesViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on every new state value.
    val state by model.state.collectAsState()
    // Supplies the formatting settings that formatTimestamp uses for each row's creation time.
    val format = LocalFormat.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.market_purchases_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
    ) { padding ->
        when {
            // The branch order sets priority: while loading nothing else shows, and an error hides
            // any orders still held from an earlier load.
            state.isLoading -> LoadingState()
            // The !! is covered by the null check in the branch condition on the same state
            // snapshot.
            state.error != null -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
            // Reached only when loading has finished with no error and the fetched list is empty.
            state.orders.isEmpty() -> EmptyState(Icons.Default.Receipt, stringResource(R.string.market_purchases_empty))
            else -> LazyColumn(Modifier.padding(padding)) {
                // Keying items by order id ties each row's Compose state to its order when the
                // list changes, so ids must be unique within the list.
                items(state.orders, key = { it.id }) { order ->
                    Column(
                        Modifier.fillMaxWidth()
                            .clickable { navController.navigate("market/purchase/${order.id}") }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Row {
                            // Uses the order's own title when present and falls back to its
                            // listing's title. weight(1f) lets the title take the width left
                            // beside the price.
                            Text(order.title ?: order.listing.title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                            Text(formatPrice(order.amount, order.currency), style = MaterialTheme.typography.titleSmall)
                        }
                        Text(stringResource(R.string.market_purchases_order_label, order.id), style = MaterialTheme.typography.bodySmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The badge shows the status enum's name in lower case, so SHIPPED
                            // becomes "shipped". An order with no status gets no badge.
                            order.status?.let { StatusBadge(it.name.lowercase()) }
                            // A created value of zero or below counts as unknown, and no date is
                            // shown.
                            if (order.created > 0) Text(formatTimestamp(format, order.created), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    HorizontalDivider(thickness = 0.5.dp)
                }
            }
        }
    }
}
