package org.telvara.market.ui.selling

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.telvara.market.model.Listing
import org.telvara.market.ui.components.ListingCard
import org.telvara.market.ui.components.StatusBadge

/**
 * Delete and appeal only store the listing in the candidate state for code elsewhere to act on;
 * relist is the one menu action that calls the view model directly.
 */
private class ListingGridItem(
    private val items: List<Listing>,
    private val navController: NavController,
    private val context: Context,
    private val viewModel: MyListingsViewModel,
    private val relistFailedFallback: String,
    private val screenState: State<MyListingsUiState>,
    private val deleteCandidate: MutableState<Listing?>,
    private val appealCandidate: MutableState<Listing?>,
) {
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
                    onClick = { _ -> navController.navigate("listing/${listing.id}") },
                )
                // Box draws later children on top, so the overflow menu sits over the card.
                ListingOverflow(
                    listing = listing,
                    onEdit = { navController.navigate("listing/${listing.id}/edit") },
                    onView = { navController.navigate("listing/${listing.id}") },
                    onShare = {
                        // Hands the listing off to the system share sheet
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            // Only the title is shared, as plain text.
                            putExtra(Intent.EXTRA_TEXT, listing.title)
                        }
                        context.startActivity(Intent.createChooser(send, null))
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
