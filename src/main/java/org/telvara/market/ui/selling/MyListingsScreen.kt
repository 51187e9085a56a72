/*
 * Shows the seller's own listings with a status filter and a search box, loads them a page at a
 * time, and offers edit, view, share, relist, appeal and delete for each listing.
 * MyListingsViewModel keeps one MyListingsUiState. refresh fetches categories, fees and
 * payment-account status and restarts the listing load at page 1. Filter and search changes also
 * restart at page 1, and loadMore appends the next page. Relist, delete and appeal run through
 * change, which reports failures as a notice rather than as the load error. MyListingsScreen calls
 * refresh on each resume and keeps the listing picked for delete or appeal in local state, which
 * drives a confirm dialog or an appeal form, while ListingGridItem draws one card with its menu.
 */
package org.telvara.market.ui.selling

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LifecycleEventEffect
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
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EmptyState
import org.telvara.market.R
import org.telvara.market.api.StripeStatus
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.model.ListingStatus
import org.telvara.market.model.SellerFees
import org.telvara.market.navigation.MarketApp
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.FormPanel
import org.telvara.market.ui.components.ListingCard
import org.telvara.market.ui.components.StatusBadge
import org.telvara.market.ui.components.StripeOnboardingBanner

/** For the payment-account banner of my listings, which asks the provider outside a view model. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface MyListingsEntryPoint {
    /**
     * Returns the repository from the application-wide component. MyListingsScreen fetches it once
     * and passes it down.
     */
    fun marketRepository(): MarketRepository
}

/**
 * wire is the status string passed to the repository's listing query, and label is the string
 * resource id shown on the chip. Declaration order is chip order, because FilterRow iterates
 * entries.
 */
enum class ListingsStatusFilter(val wire: String, val label: Int) {
    ALL("", R.string.market_listings_filter_all),
    ACTIVE("active", R.string.market_listings_filter_active),
    DRAFT("draft", R.string.market_listings_filter_draft),
    EXPIRED("expired", R.string.market_listings_filter_expired),
    REJECTED("rejected", R.string.market_listings_filter_rejected),
    REMOVED("removed", R.string.market_listings_filter_removed),
    SOLD("sold", R.string.market_listings_filter_sold),
}

/**
 * page is the last page merged into listings, and hasMore comes from that page's reply. error
 * covers listing and setup loads, while notice carries the outcome of an action.
 */
data class MyListingsUiState(
    val listings: List<Listing> = emptyList(),
    val categories: List<Category> = emptyList(),
    val statusFilter: ListingsStatusFilter = ListingsStatusFilter.ALL,
    val searchQuery: String = "",
    val stripeStatus: StripeStatus? = null,
    val fees: SellerFees? = null,
    val error: MochiError? = null,
    val notice: String? = null,
    val isLoading: Boolean = true,
    val hasMore: Boolean = false,
    val page: Int = 1,
)

/** The seller's own listings by status and search, page by page, with their fees and payment-account status. */
@HiltViewModel
class MyListingsViewModel @Inject constructor(
    private val repo: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    private val _state = MutableStateFlow(MyListingsUiState())
    val state: StateFlow<MyListingsUiState> = _state.asStateFlow()

    /**
     * Used only to build share links.
     */
    private val serverUrl = sessionManager.serverUrlNow().orEmpty()

    /**
     * The three setup calls run one after another in a single coroutine. If one throws, the later
     * ones are skipped and none of the results is stored, because the update comes only after all
     * three.
     */
    fun refresh() {
        viewModelScope.launch {
            try {
                val categories = repo.categories()
                val fees = repo.fees()
                val stripe = repo.stripeStatus()
                _state.update { it.copy(categories = categories, fees = fees, stripeStatus = stripe) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.toMochiError()) }
            }
        }
        // This runs outside that coroutine, so the listing load starts without waiting for the
        // setup calls.
        load(1)
    }

    /** The listing's address, for sharing. */
    fun shareLink(listing: Listing) = "$serverUrl/market/${listing.id}"

    /**
     * A new filter restarts at page 1, so the list is replaced, not appended to.
     */
    fun onStatusFilterSelected(filter: ListingsStatusFilter) {
        _state.update { it.copy(statusFilter = filter) }
        load(1)
    }

    /**
     * Called on every keystroke, so each character starts a load, and the check in load drops
     * replies for older text.
     */
    fun onSearchChanged(query: String) {
        _state.update { it.copy(searchQuery = query) }
        load(1)
    }

    /**
     * Example: with page 2 loaded, hasMore true and no load running, this requests page 3. While
     * any load runs, calls do nothing, so a scrolling grid can't ask twice for the same page.
     */
    fun loadMore() {
        val s = _state.value
        if (s.hasMore && !s.isLoading) load(s.page + 1)
    }

    private fun load(page: Int) {
        // Snapshot taken before launching, so the request uses the filter and search as they were
        // when load was called.
        val s = _state.value
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                // The search is trimmed for the request, but the staleness check below compares
                // the untrimmed text.
                val found = repo.myListings(s.statusFilter.wire, s.searchQuery.trim(), page)
                // A reply for a filter or search the user has since changed is dropped.
                if (_state.value.statusFilter != s.statusFilter || _state.value.searchQuery != s.searchQuery) return@launch
                // Page 1 replaces the list and later pages append to it. Example: 20 listings from
                // page 1 plus 20 from page 2 gives 40.
                _state.update {
                    it.copy(isLoading = false, page = page, hasMore = found.hasMore, listings = if (page == 1) found.listings else it.listings + found.listings)
                }
            } catch (e: Exception) {
                // page and listings stay as they were, so the next loadMore asks for the same page
                // again.
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Puts the server's returned copy in place of the old one, so the new status shows without a
     * reload.
     */
    fun relist(listing: Listing, fallback: String) = change(fallback) {
        val relisted = repo.relist(listing.id)
        _state.update { s -> s.copy(listings = s.listings.map { if (it.id == relisted.id) relisted else it }) }
    }

    /**
     * The listing is removed locally only after the server call returns without throwing, so a
     * failure leaves it in the list.
     */
    fun delete(listing: Listing, fallback: String) = change(fallback) {
        repo.delete(listing.id)
        _state.update { s -> s.copy(listings = s.listings.filterNot { it.id == listing.id }) }
    }

    /**
     * On success the done text becomes the notice, and the listing in the list is not changed.
     */
    fun appeal(listing: Listing, reason: String, done: String) = change(null) {
        repo.appeal(listing.id, reason)
        _state.update { it.copy(notice = done) }
    }

    /**
     * Clears the notice at the start, so a new action hides the last message. On failure the
     * notice becomes the error's user message, or fallback when that message is empty.
     */
    private fun change(fallback: String?, block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(notice = null) }
            try {
                block()
            } catch (e: Exception) {
                _state.update { it.copy(notice = e.toMochiError().userMessage().ifEmpty { fallback.orEmpty() }) }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyListingsScreen(navController: NavController, viewModel: MyListingsViewModel = hiltViewModel()) {
    // Kept as State and passed down unchanged, so children that read .value recompose on their
    // own.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    // Looked up once through the entry point and kept by remember, because a plain composable
    // can't be injected.
    val marketRepo = remember { EntryPointAccessors.fromApplication(context, MyListingsEntryPoint::class.java).marketRepository() }
    // The listing waiting for delete confirmation, where null means no dialog.
    val deleteCandidate = remember { mutableStateOf<Listing?>(null) }
    // The listing being appealed, where a non-null value shows the appeal form in the bottom bar.
    val appealCandidate = remember { mutableStateOf<Listing?>(null) }
    // Resolved here because stringResource only works in composition, and the relist callback that
    // needs the text is not composable.
    val relistFailed = stringResource(R.string.market_listings_relist_failed)
    // Refetch whenever the screen comes back to RESUMED (a listing just published or edited).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.market_listings_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
                actions = {
                    IconButton(onClick = { navController.navigate(MarketApp.NEW) }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.market_listings_new))
                    }
                },
            )
        },
        bottomBar = {
            val listing = appealCandidate.value
            if (listing != null) {
                // Keyed on the listing, so the reason resets whenever a different listing is
                // chosen.
                var reason by remember(listing) { mutableStateOf("") }
                // Resolved in composition for the same reason as relistFailed, because the submit
                // callback can't call stringResource.
                val done = stringResource(R.string.market_listing_detail_appeal_pending)
                // Submitting sends the trimmed reason and closes the form at once, without waiting
                // for a result. The outcome arrives later as the notice.
                FormPanel(
                    stringResource(R.string.market_editor_appeal),
                    stringResource(R.string.market_editor_appeal_submit),
                    onSubmit = { viewModel.appeal(listing, reason.trim(), done); appealCandidate.value = null },
                    onDismiss = { appealCandidate.value = null },
                    enabled = reason.isNotBlank(),
                ) {
                    OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.market_editor_appeal_reason)) })
                }
            }
        },
    ) { padding ->
        MyListingsScreenPaddingContent(
            viewModel, state, marketRepo, state.value.listings, navController, context, relistFailed, deleteCandidate, appealCandidate,
        ).invoke(padding)
    }
    // Drawn after the Scaffold, so the dialog appears over it. Confirming starts the delete and
    // closes the dialog right away.
    deleteCandidate.value?.let { listing ->
        val failed = stringResource(R.string.market_listings_delete_failed)
        ConfirmDialog(
            title = stringResource(R.string.market_listings_delete_title),
            message = stringResource(R.string.market_listings_delete_message, listing.title),
            confirmLabel = stringResource(R.string.market_listings_delete_confirm),
            onConfirm = { viewModel.delete(listing, failed); deleteCandidate.value = null },
            onDismiss = { deleteCandidate.value = null },
            destructive = true,
        )
    }
}

/**
 * Holds no state: both values come in as parameters and every change goes out through the
 * callbacks, so the view model owns the filter and the search.
 */
@Composable
fun FilterRow(
    statusFilter: ListingsStatusFilter,
    searchQuery: String,
    onStatusSelected: (ListingsStatusFilter) -> Unit,
    onSearchChanged: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(
            searchQuery,
            onSearchChanged,
            Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.market_listings_search_placeholder)) },
            singleLine = true,
        )
        // Scrolls sideways so all seven chips stay reachable on a narrow screen.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            ListingsStatusFilter.entries.forEach { f ->
                FilterChip(f == statusFilter, onClick = { onStatusSelected(f) }, label = { Text(stringResource(f.label)) })
            }
        }
    }
}

@Composable
fun ListingsHeader(viewModel: MyListingsViewModel, state: State<MyListingsUiState>) {
    Column {
        FilterRow(state.value.statusFilter, state.value.searchQuery, viewModel::onStatusFilterSelected, viewModel::onSearchChanged)
        // Action outcomes from change appear here in the error color, and the appeal's success
        // text is one of them.
        state.value.notice?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
fun ErrorBanner(state: State<MyListingsUiState>) {
    // Falls back to a generic load-failure text when there is no error or its message is empty.
    val text = state.value.error?.userMessage().orEmpty()
    Text(text.ifEmpty { stringResource(R.string.market_listings_load_failed) }, Modifier.padding(24.dp), color = MaterialTheme.colorScheme.error)
}

@Composable
fun EmptyContent() = EmptyState(Icons.Default.Storefront, stringResource(R.string.market_listings_empty_title), stringResource(R.string.market_listings_empty_subtitle))

@Composable
fun LoadingContent() = Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

/** The payment account's state while it can't yet take charges or make payouts. */
@Composable
fun StripeStatusBanner(repo: MarketRepository, status: StripeStatus) =
    StripeOnboardingBanner(repo, "mochi://market/listings", chargesEnabled = status.chargesEnabled, payoutsEnabled = status.payoutsEnabled)

@Composable
fun FeesSummary(fees: SellerFees) {
    Column {
        Text(stringResource(R.string.market_fee_disclosure_title), style = MaterialTheme.typography.titleSmall)
        // The percentages print through toString as they are stored, while the fixed charge is
        // formatted as money in the fees' currency.
        Text(
            stringResource(R.string.market_fee_disclosure_body, fees.platformPercent.toString(), fees.processorPercent.toString(), formatPrice(fees.processorFixed, fees.currency)),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun ListingOverflow(
    listing: Listing,
    onEdit: () -> Unit,
    onView: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    onRelist: () -> Unit,
    onAppeal: () -> Unit,
) {
    // The open flag lives in this item's composition, so each card's menu opens on its own.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) { Icon(Icons.Default.MoreVert, contentDescription = stringResource(org.telvara.android.R.string.common_more_options)) }
        DropdownMenu(open, onDismissRequest = { open = false }) {
            // Local builder that returns a composable lambda, and each call below runs it at once
            // with the trailing (). Picking an entry closes the menu before its action runs.
            fun item(label: Int, action: () -> Unit): @Composable () -> Unit = {
                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { open = false; action() })
            }
            item(R.string.market_listings_action_edit, onEdit)()
            item(R.string.market_listings_action_view, onView)()
            item(R.string.market_listings_action_share, onShare)()
            // Relist is offered only for expired or sold listings.
            if (listing.status == ListingStatus.EXPIRED || listing.status == ListingStatus.SOLD) item(R.string.market_listings_action_relist, onRelist)()
            // Appeal is offered only for removed or rejected listings. Because these statuses
            // don't overlap with the relist ones, no menu shows both.
            if (listing.status == ListingStatus.REMOVED || listing.status == ListingStatus.REJECTED) item(R.string.market_listings_action_appeal, onAppeal)()
            // Delete is always offered and only asks for confirmation through deleteCandidate.
            item(R.string.market_listings_action_delete, onDelete)()
        }
    }
}

/**
 * Delete and appeal only store the listing in the candidate state for code elsewhere to act on;
 * relist is the one menu action that calls the view model directly.
 */
internal class ListingGridItem(
    private val items: List<Listing>,
    private val navController: NavController,
    private val context: Context,
    private val viewModel: MyListingsViewModel,
    private val relistFailedFallback: String,
    private val screenState: State<MyListingsUiState>,
    private val deleteCandidate: MutableState<Listing?>,
    private val appealCandidate: MutableState<Listing?>,
) {
    /**
     * Draws the listing at index as a card with its menu on top and a status row below.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The caller must pass an index within items, or the lookup throws
        // IndexOutOfBoundsException.
        val listing = items[index]
        Column {
            Box {
                // Reading screenState.value here makes the item recompose when categories change.
                // If no category id matches, the name is null, and with duplicate ids the first
                // match wins.
                ListingCard(
                    listing = listing,
                    categoryName = screenState.value.categories.find { it.id == listing.category }?.name,
                    onClick = { _ -> navController.navigate(MarketApp.listingDetail(listing.id.toString())) },
                )
                // Box draws later children on top, so the overflow menu sits over the card.
                ListingOverflow(
                    listing = listing,
                    onEdit = { navController.navigate(MarketApp.listingEdit(listing.id.toString())) },
                    onView = { navController.navigate(MarketApp.listingDetail(listing.id.toString())) },
                    onShare = {
                        // Hands the listing off to the system share sheet
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            // The shared text is the title, a line break, and then the link from
                            // shareLink.
                            putExtra(Intent.EXTRA_TEXT, listing.title + "\n" + viewModel.shareLink(listing))
                        }
                        context.startActivity(Intent.createChooser(send, context.getString(R.string.market_listings_share_chooser)))
                    },
                    onDelete = { deleteCandidate.value = listing },
                    onRelist = { viewModel.relist(listing, relistFailedFallback) },
                    onAppeal = { appealCandidate.value = listing },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null status no badge is drawn, but the padded row stays in the layout.
                listing.status?.let { StatusBadge(status = it.wireName()) }
            }
        }
    }
}
