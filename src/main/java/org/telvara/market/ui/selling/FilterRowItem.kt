/*
 * Renders the grid's filter row by reading the status filter and search query from the shared UI
 * state. It passes them to FilterRow together with two view-model callbacks. Each callback is a
 * bound method reference cached in its own replaceable group, so recompositions reuse the same
 * function object unless the view model instance changes. The state is read on every run, so
 * FilterRow always receives the latest values.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// LazyGridScope.item lambda: FilterRow (no item data).
internal class FilterRowItem(
    private val viewModel: MyListingsViewModel,
    private val stateDelegate: State<MyListingsUiState>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        itemScope: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        // This is the same skip check as the error item: with bit 1 clear and bit 16 set, a
        // skippable composer keeps the prior output.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -630745303,
                changed,
                -1,
                "org.telvara.market.ui.selling.MyListingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MyListingsScreen.kt:184)"
            )
        }
        val statusFilter = stateDelegate.value.statusFilter
        val searchQuery = stateDelegate.value.searchQuery

        // The view model callbacks are remembered and recreated only when the view model instance changes.
        composer.startReplaceGroup(1598329172)
        val statusChanged = composer.changedInstance(viewModel)
        var onStatusSelected = composer.rememberedValue()
        // Empty marks the first composition, when nothing has been remembered in this slot yet.
        if (statusChanged || onStatusSelected === Composer.Empty) {
            onStatusSelected = viewModel::onStatusFilterSelected
            composer.updateRememberedValue(onStatusSelected)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(1598331379)
        val searchChanged = composer.changedInstance(viewModel)
        var onSearchChanged = composer.rememberedValue()
        if (searchChanged || onSearchChanged === Composer.Empty) {
            onSearchChanged = viewModel::onSearchChanged
            composer.updateRememberedValue(onSearchChanged)
        }
        composer.endReplaceGroup()

        // The casts restore the function types lost by storing them as Any? in the slot table;
        // they hold because only these method references are ever stored in those two slots.
        FilterRow(
            statusFilter,
            searchQuery,
            onStatusSelected as (ListingsStatusFilter) -> Unit,
            onSearchChanged as (String) -> Unit,
            composer,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
