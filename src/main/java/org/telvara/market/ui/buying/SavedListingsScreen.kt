/*
 * Shows the user's saved listings in a grid, reading everything from SavedListingsViewModel's
 * state flow and sending taps back to it. The state picks one of four views: a spinner while
 * loading, an error with retry when loading failed and nothing is listed, an empty notice, or the
 * grid. Tapping a card opens the listing's detail route. Its bookmark button calls unsave, which
 * drops the card once the server agrees.
 */
package org.telvara.market.ui.buying

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.navigation.MarketApp
import org.telvara.market.ui.components.ListingCard

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SavedListingsScreen(navController: NavController, model: SavedListingsViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on every new state value the view model publishes.
    val state by model.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.market_saved_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
    ) { padding ->
        when {
            state.isLoading -> LoadingState()
            // The error view wins only while the list is empty. Once listings are shown, a later
            // error leaves the grid in place. Retry calls load again.
            state.error != null && state.listings.isEmpty() -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
            state.listings.isEmpty() -> EmptyState(
                Icons.Default.BookmarkBorder,
                stringResource(R.string.market_saved_empty_title),
                stringResource(R.string.market_saved_empty_subtitle),
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 170.dp),
                modifier = Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are keyed by listing id, so ids must be unique within the list. Each card
                // is drawn as saved, so it shows the filled bookmark and the unsave label. Its
                // category name comes from the loaded categories and is left off when none
                // matches. The adaptive grid fits as many columns of at least 170dp as the width
                // allows. On a 400dp-wide screen, 368dp remain after 16dp padding on each side,
                // which holds two 178dp columns with the 12dp gap but not three.
                items(state.listings, key = { it.id }) { listing ->
                    ListingCard(
                        listing.copy(saved = true),
                        categoryName = state.categories.firstOrNull { it.id == listing.category }?.name,
                        onClick = { navController.navigate(MarketApp.listingDetail(it.id.toString())) },
                        onSave = model::unsave,
                    )
                }
            }
        }
    }
}
