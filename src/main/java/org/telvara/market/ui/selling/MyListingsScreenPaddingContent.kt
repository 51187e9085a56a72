/*
 * Shows the seller's listings as an adaptive lazy grid inside a padded box, and asks the view
 * model for the next page when the user scrolls near the end. invoke builds the grid and its
 * paging trigger, and myListingsScreenContent returns the lambda that fills the grid. Full-width
 * rows come first: a payout status banner, a fee summary and the header. Then comes either an
 * error banner, an empty message, or the listing cells followed by a loading row. The two
 * candidate holders are passed to each ListingGridItem.
 */
package org.telvara.market.ui.selling

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.telvara.market.model.Listing
import org.telvara.market.repository.MarketRepository

internal class MyListingsScreenPaddingContent(
    private val viewModel: MyListingsViewModel,
    private val state: State<MyListingsUiState>,
    private val marketRepo: MarketRepository,
    private val visible: List<Listing>,
    private val navController: NavController,
    private val context: Context,
    private val relistFailedFallback: String,
    private val deleteCandidate: MutableState<Listing?>,
    private val appealCandidate: MutableState<Listing?>,
) {
    @Composable
    @Suppress("LongMethod")
    operator fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            val gridState = rememberLazyGridState()
            // True once the last visible item is within four of the end and more pages can be loaded.
            val nearEnd by remember {
                derivedStateOf {
                    // With nothing visible, last falls back to 0, so an empty grid counts as near
                    // the end (0 >= 0 - 4). With 20 items, a last visible index of 16 is enough,
                    // since 16 >= 16.
                    val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    val total = gridState.layoutInfo.totalItemsCount
                    state.value.hasMore && !state.value.isLoading && last >= total - 4
                }
            }
            // Keyed on nearEnd, so loadMore runs once each time it turns true. The load sets
            // isLoading, which flips nearEnd to false, so another page loads only if the end is
            // still close once that load finishes.
            LaunchedEffect(nearEnd) {
                if (nearEnd) viewModel.loadMore()
            }

            // The lambda is rebuilt only when one of these keys changes. state is a key by
            // identity, so new UI state is read through state.value inside the lambda rather than
            // by rebuilding it.
            val content: LazyGridScope.() -> Unit = remember(
                state, marketRepo, viewModel, visible, navController, context, relistFailedFallback,
            ) { myListingsScreenContent() }

            // Adaptive sizing fits as many columns of at least 170dp as the width allows. For
            // example, a 400dp width leaves 376dp after padding, which gives (376 + 12) / (170 +
            // 12) = 2 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(170.dp),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = content,
            )
        }
    }

    @Suppress("LongMethod")
    private fun myListingsScreenContent(): LazyGridScope.() -> Unit = {
        val status = state.value.stripeStatus
        if (status != null && (!status.chargesEnabled || !status.payoutsEnabled)) {
            // Shown only when a status exists and charges or payouts are disabled.
            item(span = { GridItemSpan(this.maxLineSpan) }) {
                StripeStatusBanner(marketRepo, status)
            }
        }

        state.value.fees?.let { fees ->
            item(span = { GridItemSpan(this.maxLineSpan) }) {
                FeesSummary(fees = fees)
            }
        }
        item(span = { GridItemSpan(this.maxLineSpan) }) {
            ListingsHeader(viewModel = viewModel, state = state)
        }

        if (state.value.error != null && state.value.listings.isEmpty()) {
            // The error replaces the grid only when nothing has been loaded yet. Errors that occur
            // after listings exist leave those listings on screen.
            item(span = { GridItemSpan(this.maxLineSpan) }) {
                ErrorBanner(state = state)
            }
        } else if (visible.isEmpty() && !state.value.isLoading) {
            // While the first page is still loading, this branch is skipped. The else branch then
            // shows no cells and only the loading row.
            item(span = { GridItemSpan(this.maxLineSpan) }) {
                EmptyContent()
            }
        } else {
            // Keying by id keeps each cell's state attached to its listing when the list changes.
            // Lazy grids reject duplicate keys, so ids in visible must be unique.
            items(visible.size, key = { idx -> visible[idx].id }) { index ->
                ListingGridItem(
                    visible,
                    navController,
                    context,
                    viewModel,
                    relistFailedFallback,
                    state,
                    deleteCandidate,
                    appealCandidate,
                ).invoke(this, index)
            }

            // This row is appended below the existing cells while a further page is being fetched.
            if (state.value.isLoading) {
                item(span = { GridItemSpan(this.maxLineSpan) }) {
                    LoadingContent()
                }
            }
        }
    }
}
