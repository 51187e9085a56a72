package org.telvara.crm.ui.design

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.telvara.crm.model.CrmFieldDef
import org.telvara.crm.model.CrmView

/** One row of the view list with move, edit and delete actions, followed by a divider. */
@Composable
internal fun LazyItemScope.ViewsTabIndexedItem(
    items: List<CrmView>,
    allFields: List<CrmFieldDef>,
    sortedViews: List<CrmView>,
    viewModel: DesignViewModel,
    editingView: MutableState<CrmView?>,
    deletingView: MutableState<CrmView?>,
    index: Int
) {
    // The view comes from items, but the swaps below reorder sortedViews. Both lists must share
    // one order for a move to affect this row.
    val view: CrmView = items.get(index)
    // These flags guard the swaps: index - 1 and index + 1 are only valid when they hold.
    val hasPrev: Boolean = index > 0
    val hasNext: Boolean = index < sortedViews.size - 1
    ViewRow(
        view,
        allFields,
        hasPrev,
        hasNext,
        {
            // Swap with the previous view and send the new id order
            val reordered: MutableList<CrmView> = sortedViews.toMutableList()
            // For ids a,b,c with index 1, moving up sends "b,a,c".
            val temp: CrmView = reordered.get(index - 1)
            reordered.set(index - 1, reordered.get(index))
            reordered.set(index, temp)
            // The full id order is sent comma-joined, not just the two swapped ids.
            viewModel.reorderViews(
                reordered.joinToString(",") { v: CrmView -> v.id })
        },
        {
            // Swap with the next view and send the new id order
            val reordered2: MutableList<CrmView> = sortedViews.toMutableList()
            val temp2: CrmView = reordered2.get(index + 1)
            reordered2.set(index + 1, reordered2.get(index))
            reordered2.set(index, temp2)
            viewModel.reorderViews(
                reordered2.joinToString(",") { v2: CrmView -> v2.id })
        },
        { editingView.value = view },
        { deletingView.value = view }
    )
    HorizontalDivider()
}
