/*
 * Builds the marketplace home screen: a drawer-wrapped scaffold whose body shows an optional
 * onboarding card, a search field, filter pills, removable active-filter chips and a lazy grid of
 * categories and listings. HomeScreen collects HomeUiState from the view model and sends user
 * actions back to it through method references and lambdas. HomeContent draws the body from a
 * HomeUiState and a set of callbacks, and it keeps only its own grid scroll state. Search text
 * lives in a local mirror. That mirror is pushed to the view model after 300 ms without typing,
 * and it is overwritten whenever the view model's query changes. The grid asks for more listings
 * once the last visible item comes within six of the end.
 */
package org.telvara.market.ui.browse

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.telvara.android.ui.components.EmptyState
import org.telvara.market.R
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.ui.components.ListingCard
import org.telvara.market.ui.components.MarketSidebar

/**
 * Top-level screen that owns the drawer, the save toast, the debounced search mirror and the
 * filter sheet, and hands rendering to HomeTopBar and HomeScreenContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    navController: NavController,
    model: HomeViewModel = hiltViewModel(),
) {
    // The State object itself is kept, not just its value, so it can be passed on to
    // HomeScreenContent; the delegate on the next line gives this function the current value.
    val stateHolder = model.state.collectAsState()
    val state by stateHolder
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Refetch whenever the screen comes back to RESUMED (selling just activated, a listing just published).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refresh() }

    // Keyed on Unit, so the collection starts once and lasts for as long as the screen stays in
    // composition.
    LaunchedEffect(Unit) {
        model.saveEvents.collect { saved ->
            if (saved) {
                // Only a true event shows the toast; a false event is collected and ignored.
                Toast.makeText(context, R.string.market_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Local text mirror for snappy typing; pushed to VM after 300ms idle.
    val searchInputState = remember { mutableStateOf(state.query) }
    // Rememberd once, with the query current at first composition; later changes to the view
    // model's query reach it only through the effect below.
    var searchInput by searchInputState
    // Pulls outside query changes, such as a clear done in the view model, into the text field.
    // The inequality check avoids a needless write when the change came from this field.
    LaunchedEffect(state.query) {
        if (state.query != searchInput) searchInput = state.query
    }
    // Every keystroke changes the key, which cancels the running effect and restarts the 300 ms
    // wait. For example, typing "lamp" quickly sends a single setQuery("lamp") 300 ms after the
    // "p".
    LaunchedEffect(searchInput) {
        kotlinx.coroutines.delay(300)
        // The comparison skips the push when the mirror was just synced from the view model, so a
        // sync does not echo back as a new query.
        if (searchInput != state.query) model.setQuery(searchInput)
    }

    ModalNavigationDrawer(
        drawerContent = {
            MarketSidebar(
                "market",
                navController,
                { route ->
                    scope.launch { drawerState.close() }
                    // The drawer close is launched without waiting for it. Picking "market", which
                    // is this screen's own route, only closes the drawer rather than pushing a
                    // duplicate destination.
                    if (route != "market") navController.navigate(route)
                },
                state.isSeller,
            )
        },
        drawerState = drawerState,
    ) {
        Scaffold(
            topBar = { HomeTopBar(scope, drawerState, model)() },
        ) { padding ->
            HomeScreenContent(model, navController, stateHolder, searchInputState)(padding)
        }
    }

    // The sheet is shown purely from state, so closing it means the view model must clear
    // filterSheetOpen.
    if (state.filterSheetOpen) {
        FilterSheet(
            state,
            model::setFilter,
            model::closeFilterSheet,
        ) {
            // Clear runs before close, so the sheet leaves with the filters already reset.
            model.clearFilters()
            model.closeFilterSheet()
        }
    }
}

/**
 * Stateless body of the screen apart from its grid scroll position. Every user action leaves
 * through one of the callback parameters.
 */
@Composable
internal fun HomeContent(
    innerPadding: PaddingValues,
    state: HomeUiState,
    searchInput: String,
    onSearchInputChange: (String) -> Unit,
    onClearSearch: () -> Unit,
    onFilterClick: (Filter) -> Unit,
    onRemoveChip: (Filter) -> Unit,
    onClearFilters: () -> Unit,
    onLoadMore: () -> Unit,
    onListingClick: (Listing) -> Unit,
    onSaveClick: (Listing) -> Unit,
    onCategoryClick: (Category) -> Unit,
    onActivateAccount: () -> Unit,
    onDismissOnboarding: () -> Unit,
) {
    val s = searchInput
    val gridState = rememberLazyGridState()
    // derivedStateOf recomputes on every scroll but only notifies readers when the boolean flips,
    // so scrolling does not recompose the screen each frame.
    val isAtEnd by remember {
        derivedStateOf {
            val info = gridState.layoutInfo
            val total = info.totalItemsCount
            // When nothing is visible the index falls back to 0. The total > 0 check below keeps
            // an empty grid from counting as at the end.
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            // totalItemsCount includes the header, category and loading items. For example, with
            // 40 items the condition holds once the last visible index reaches 34.
            total > 0 && last >= total - 6
        }
    }
    // The effect reruns when any key changes. If the user is still at the end after a page
    // finishes loading, the drop in isLoading triggers the next page without any further scroll.
    LaunchedEffect(isAtEnd, state.hasMore, state.isLoading) {
        if (isAtEnd && state.hasMore && !state.isLoading) onLoadMore()
    }

    // Categories take the place of results only when there is no search text and no filter. This
    // same flag also decides whether the empty state may appear.
    val showCategoriesSection = state.query.isBlank() && state.filters.isEmpty()

    Column(modifier = androidx.compose.ui.Modifier.fillMaxSize().padding(innerPadding)) {
    if (!state.accountActive) {
        OnboardingCard(
            activating = state.activatingAccount,
            onActivate = onActivateAccount,
            onDismiss = onDismissOnboarding,
        )
    }
    // Search field
    OutlinedTextField(
        value = s,
        onValueChange = onSearchInputChange,
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        placeholder = { Text(stringResource(R.string.market_search_placeholder)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = if (s.isNotEmpty()) {
            { IconButton(onClick = onClearSearch) { Icon(Icons.Default.Close, contentDescription = null) } }
        } else null,
        singleLine = true,
    )

    // Filter pills row
    FilterPillsRow(state, onFilterClick)

    // Active filter chips
    ActiveFilterChips(state, onRemoveChip, onClearFilters)

    // Grid area (place Box for empty state to fill)
    Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
        // Adaptive columns fit as many 170 dp tracks as the width allows. Full-line spans keep
        // headers and the category block across every column.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 170.dp),
            modifier = androidx.compose.ui.Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Both category items are left out when the list is empty, so no orphan heading is
            // shown.
            if (showCategoriesSection && state.categories.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        "Categories",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    CategoryGrid(state.categories, onCategoryClick)
                }
            }
            if (state.listings.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        "Listings",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // Keying by listing id keeps each card's identity when pages are added or items shift.
            items(state.listings, key = { it.id }) { listing ->
                ListingCard(listing, onClick = onListingClick, onSave = onSaveClick)
            }
            // The loading row comes after the listings, so it appears at the bottom while the next
            // page is being fetched.
            if (state.isLoading) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text("Loading…", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The empty state is drawn over the grid inside the Box. It appears only for a finished
        // search or a filtered query that returned nothing, never for the plain browse view.
        if (state.listings.isEmpty() && !state.isLoading && !showCategoriesSection) {
            EmptyState(
                Icons.Default.SearchOff,
                stringResource(R.string.market_empty_title),
                stringResource(R.string.market_empty_subtitle),
            ) {
                OutlinedButton(onClick = onClearFilters) {
                    Text(stringResource(R.string.market_filter_clear))
                }
            }
        }
    }
    } // Column
}

/**
 * One pill per filter kind, in a fixed order. The price pill is tagged PRICE_MIN, so PRICE_MAX has
 * no pill of its own here.
 */
@Composable
private fun FilterPillsRow(state: HomeUiState, onFilterClick: (Filter) -> Unit) {
    val filters = listOf(
        Filter.CATEGORY to stringResource(R.string.market_filter_category),
        Filter.TYPE to stringResource(R.string.market_filter_type),
        Filter.CONDITION to stringResource(R.string.market_filter_condition),
        Filter.PRICING to stringResource(R.string.market_filter_pricing),
        Filter.DELIVERY to stringResource(R.string.market_filter_delivery),
        Filter.PRICE_MIN to stringResource(R.string.market_filter_price_range),
        Filter.SORT to stringResource(R.string.market_filter_sort),
    )
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each pair is destructured into the filter and its localized label.
        items(filters) { (filter, label) ->
            AssistChip(
                onClick = { onFilterClick(filter) },
                label = { Text(label) },
            )
        }
    }
}

@Composable
private fun ActiveFilterChips(
    state: HomeUiState,
    onRemove: (Filter) -> Unit,
    onClearAll: () -> Unit,
) {
    // Returns early, so no row and no "Clear all" chip are shown when nothing is active.
    if (state.filters.isEmpty()) return
    FlowRow(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Tapping anywhere on a chip removes that filter; the close icon is only a visual cue.
        state.filters.forEach { (filter, value) ->
            AssistChip(
                onClick = { onRemove(filter) },
                label = { Text(labelForFilter(state, filter, value)) },
                trailingIcon = {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier.size(16.dp),
                    )
                },
            )
        }
        AssistChip(onClick = onClearAll, label = { Text("Clear all") })
    }
}

@Composable
private fun labelForFilter(state: HomeUiState, filter: Filter, raw: String): String = when (filter) {
    // The raw value is matched against category ids as strings. An unknown id falls back to
    // showing the raw value.
    Filter.CATEGORY -> state.categories.firstOrNull { it.id.toString() == raw }?.name ?: raw
    Filter.PRICE_MIN -> stringResource(R.string.market_filter_chip_min, raw)
    // PRICE_MAX is handled here even though the pill row has no entry for it.
    Filter.PRICE_MAX -> stringResource(R.string.market_filter_chip_max, raw)
    else -> raw.replaceFirstChar { it.titlecase() }
}

@Composable
private fun CategoryGrid(
    list: List<org.telvara.market.model.Category>,
    onClick: (org.telvara.market.model.Category) -> Unit,
) {
    // Shows at most 12 categories, three per row. For example, 7 categories produce rows of 3, 3
    // and 1.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        for (chunk in list.take(12).chunked(3)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (c in chunk) {
                    AssistChip(
                        onClick = { onClick(c) },
                        label = {
                            Text(
                                c.name,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        modifier = androidx.compose.ui.Modifier.weight(1f),
                        leadingIcon = {
                            Icon(
                                Icons.Default.Category,
                                contentDescription = null,
                                modifier = androidx.compose.ui.Modifier.size(16.dp),
                            )
                        },
                    )
                }
                // pad last row to 3 columns
                repeat(3 - chunk.size) { Spacer(androidx.compose.ui.Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Both buttons stay disabled while activation runs, which blocks a second activation or a dismiss
 * during the request.
 */
@Composable
private fun OnboardingCard(
    activating: Boolean,
    onActivate: () -> Unit,
    onDismiss: () -> Unit,
) {
    Surface(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Column(modifier = androidx.compose.ui.Modifier.padding(16.dp)) {
            Text(
                stringResource(R.string.market_onboarding_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(androidx.compose.ui.Modifier.height(4.dp))
            Text(
                stringResource(R.string.market_onboarding_body),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(androidx.compose.ui.Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onActivate, enabled = !activating) {
                    Text(stringResource(R.string.market_onboarding_activate))
                }
                TextButton(onClick = onDismiss, enabled = !activating) {
                    Text(stringResource(R.string.market_onboarding_dismiss))
                }
            }
        }
    }
}

/** The home screen's fixed top-bar parts: the title, the menu icon and the filter icon. */
internal object ComposableSingletons_HomeScreenKt {
    /**
     * The string is looked up when the lambda runs inside composition, so it follows the current
     * configuration.
     */
    val title: @Composable () -> Unit = { Text(stringResource(R.string.market_title)) }
    val menuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.market_sidebar_browse)) }
    val filterIcon: @Composable () -> Unit = { Icon(Icons.Default.FilterList, contentDescription = stringResource(R.string.market_filter_open)) }
}
