/*
 * Builds the home screen's body. On each recomposition it reads the current UI state and search
 * text, then hands them to HomeContent along with callbacks that route user actions to the view
 * model, the search text holder or the navigator. The callbacks are remembered, keyed on the view
 * model (and on the nav controller for listing clicks), so they keep the same identity across
 * recompositions and are rebuilt only when those inputs change. Typing only updates the local
 * search text, while clearing resets both that text and the view model's query.
 */
package org.telvara.market.ui.browse

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.navigation.MarketApp

/**
 * Scaffold body of the home screen: feeds the current state, the search
 * input and the view-model callbacks into [HomeContent].
 */
class HomeScreenContent(
    private val viewModel: HomeViewModel,
    private val navController: NavController,
    private val state: State<HomeUiState>,
    private val searchInput: MutableState<String>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Reading value inside the composable subscribes this body to both states, so a new UI
        // state or new search text triggers recomposition.
        val homeState = state.value
        val currentSearch = searchInput.value
        // Remembered without keys; typing writes straight to searchInput and does not reach the
        // view model's query.
        val onSearchInputChange = remember { homeScreenContentL1(searchInput) }
        // Clearing sets both the text field and the view model's query to an empty string in one
        // step.
        val onClearSearch = remember(viewModel) { homeScreenContentL2(viewModel, searchInput) }
        val onFilterClick = remember(viewModel) { homeScreenContentL3(viewModel) }
        val onRemoveChip = remember(viewModel) { homeScreenContentL4(viewModel) }
        val onClearFilters = remember(viewModel) { homeScreenContentL5(viewModel) }
        val onPage = remember(viewModel) { LoadMoreFunction(viewModel) }
        // Also keyed on navController because this callback navigates: it records the view through
        // the view model first, then opens the detail route built from the listing's id as a
        // string.
        val onListingClick = remember(viewModel, navController) {
            homeScreenContentL7(viewModel, navController)
        }
        val onSave = remember(viewModel) { ToggleSaveFunction(viewModel) }
        // A category tap sets the CATEGORY filter to that category's id converted to a string.
        val onCategoryClick = remember(viewModel) { homeScreenContentL9(viewModel) }
        val onActivateAccount = remember(viewModel) { ActivateAccountFunction(viewModel) }
        val onDismissOnboarding = remember(viewModel) { DismissOnboardingFunction(viewModel) }
        HomeContent(
            innerPadding = innerPadding,
            state = homeState,
            searchInput = currentSearch,
            onSearchInputChange = onSearchInputChange,
            onClearSearch = onClearSearch,
            onFilterClick = onFilterClick,
            onRemoveChip = onRemoveChip,
            onClearFilters = onClearFilters,
            onLoadMore = onPage,
            onListingClick = onListingClick,
            onSaveClick = onSave,
            onCategoryClick = onCategoryClick,
            onActivateAccount = onActivateAccount,
            onDismissOnboarding = onDismissOnboarding,
        )
    }
}

/**
 * Writes the typed text into the search input state.
 */
private fun homeScreenContentL1(searchInput: MutableState<String>): (String) -> Unit =
    { it: String ->
        searchInput.value = it
        Unit
    }

/**
 * Clears the search input and the view model's query.
 */
private fun homeScreenContentL2(
    viewModel: HomeViewModel,
    searchInput: MutableState<String>,
): () -> Unit = {
    searchInput.value = ""
    viewModel.setQuery("")
    Unit
}

/**
 * Opens the filter sheet for the given filter.
 */
private fun homeScreenContentL3(viewModel: HomeViewModel): (Filter) -> Unit =
    { it: Filter ->
        viewModel.openFilterSheet(it)
        Unit
    }

/**
 * Clears the value of the given filter.
 */
private fun homeScreenContentL4(viewModel: HomeViewModel): (Filter) -> Unit =
    { it: Filter ->
        viewModel.setFilter(it, null)
        Unit
    }

/**
 * Clears all filters.
 */
private fun homeScreenContentL5(viewModel: HomeViewModel): () -> Unit = {
    viewModel.clearFilters()
    Unit
}

/**
 * Records the view of the listing and navigates to its detail screen.
 */
private fun homeScreenContentL7(
    viewModel: HomeViewModel,
    navController: NavController,
): (Listing) -> Unit = { listing: Listing ->
    viewModel.viewListing(listing)
    navController.navigate(MarketApp.listingDetail(listing.id.toString()), null)
    Unit
}

/**
 * Filters the listings by the given category's id.
 */
private fun homeScreenContentL9(viewModel: HomeViewModel): (Category) -> Unit =
    { category: Category ->
        viewModel.setFilter(Filter.CATEGORY, category.id.toString())
        Unit
    }
