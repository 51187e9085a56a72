/*
 * Lists the bids that MarketRepository.bids returns for a chosen tab. MyBidsViewModel keeps one
 * MyBidsUiState in a StateFlow and fetches when created, on each tab change and on retry.
 * MyBidsScreen collects that state and shows a spinner, an error with retry, an empty message or
 * rows that each open the listing's detail page. Each fetch is tied to the tab it started for, so
 * a reply that lands after a tab switch is dropped.
 */
package org.telvara.market.ui.buying

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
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
import org.telvara.market.model.MyBid
import org.telvara.market.navigation.MarketApp
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.StatusBadge
import javax.inject.Inject

/** The tabs of the bids page, by the wire name the server filters on. */
val BID_TABS = listOf(
    "all" to R.string.market_bids_tab_all,
    "active" to R.string.market_bids_tab_active,
    "outbid" to R.string.market_bids_tab_outbid,
    "won" to R.string.market_bids_tab_won,
    "lost" to R.string.market_bids_tab_lost,
)

/**
 * isLoading starts true so the first frame shows the spinner, not the empty message. A failure
 * sets error but keeps the previous bids.
 */
data class MyBidsUiState(val tab: String = "all", val isLoading: Boolean = true, val bids: List<MyBid> = emptyList(), val error: MochiError? = null)

@HiltViewModel
class MyBidsViewModel @Inject constructor(
    private val repository: MarketRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MyBidsUiState())
    val state: StateFlow<MyBidsUiState> = _state.asStateFlow()

    init {
        load()
    }

    // The tab is stored before load() reads it; tapping the tab already shown still refetches.
    fun selectTab(tab: String) {
        _state.update { it.copy(tab = tab) }
        load()
    }

    fun load() {
        // Read outside the coroutine, so the fetch and the checks below use the tab as it was when
        // this load began.
        val tab = _state.value.tab
        viewModelScope.launch {
            // Clearing the error lets a retry from the error view show the spinner again.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val bids = repository.bids(tab)
                // Applied only if the tab is unchanged: tap "active" then "won", and a late
                // "active" reply is ignored while isLoading stays true for the "won" load.
                _state.update { if (it.tab == tab) it.copy(isLoading = false, bids = bids) else it }
            } catch (e: Exception) {
                // The old bids stay in state, but the screen shows the error instead.
                _state.update { if (it.tab == tab) it.copy(isLoading = false, error = e.toMochiError()) else it }
            }
        }
    }
}

@Composable
fun MyBidsScreen(navController: NavController, model: MyBidsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val format = LocalFormat.current
    MarketPage(stringResource(R.string.market_bids_title), navController) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The default "all" is index 0, and the tabs below pass only names from BID_TABS, so
            // the lookup finds a match.
            ScrollableTabRow(selectedTabIndex = BID_TABS.indexOfFirst { it.first == state.tab }) {
                BID_TABS.forEach { (tab, label) -> Tab(selected = state.tab == tab, onClick = { model.selectTab(tab) }, text = { Text(stringResource(label)) }) }
            }
            when {
                // Order matters: loading hides a stale error or list, and an error is checked
                // before emptiness, so a failed fetch isn't shown as no bids.
                state.isLoading -> LoadingState()
                state.error != null -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
                state.bids.isEmpty() -> EmptyState(Icons.Default.Gavel, stringResource(R.string.market_bids_empty))
                else -> LazyColumn {
                    // Keyed by listing id, so a listing may appear only once; LazyColumn rejects a
                    // repeated key.
                    items(state.bids, key = { it.listing.id }) { bid ->
                        Column(
                            Modifier.fillMaxWidth().clickable { navController.navigate(MarketApp.listingDetail(bid.listing.id.toString())) }.padding(16.dp),
                        ) {
                            Text(bid.listing.title, style = MaterialTheme.typography.titleSmall)
                            // The user's bid and the current high bid are both formatted in the
                            // listing's currency.
                            Text(stringResource(R.string.market_bids_your_bid, formatPrice(bid.amount, bid.listing.currency)))
                            Text(stringResource(R.string.market_bids_current_bid, formatPrice(bid.high, bid.listing.currency)))
                            Text(stringResource(R.string.market_bids_ends_in, formatTimestamp(format, bid.ends)), style = MaterialTheme.typography.bodySmall)
                            StatusBadge(bid.status)
                        }
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}
