/*
 * Draws one row of the views list with a divider under it. The row's move actions rebuild the
 * whole order from sortedViews and pass it to the view model as ids joined by commas. Edit and
 * delete only put the view into the caller's state holders, and whoever reads those holders acts
 * on it.
 */
package org.telvara.projects.ui.design

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.telvara.projects.model.ProjectView

internal class ViewsTabItemContent(
    private val items: List<ProjectView>,
    private val allFields: List<String>,
    private val sortedViews: List<ProjectView>,
    private val viewModel: DesignViewModel,
    private val editingViewDelegate: MutableState<ProjectView?>,
    private val deletingViewDelegate: MutableState<ProjectView?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val view: ProjectView = items[index]
        val canMoveUp: Boolean = index > 0
        // The last entry in sortedViews cannot move down: with three views, index 2 gives 2 < 2,
        // which is false.
        val canMoveDown: Boolean = index < sortedViews.size - 1
        ViewRow(
            view = view,
            allFields = allFields,
            canMoveUp = canMoveUp,
            canMoveDown = canMoveDown,
            onMoveUp = {
                val reordered: MutableList<ProjectView> = sortedViews.toMutableList()
                val moving: ProjectView = reordered[index]
                reordered[index] = reordered[index - 1]
                reordered[index - 1] = moving
                viewModel.reorderViews(reordered.joinToString(separator = ",") { it: ProjectView -> it.id })
            },
            onMoveDown = {
                val reordered: MutableList<ProjectView> = sortedViews.toMutableList()
                val moving: ProjectView = reordered[index]
                reordered[index] = reordered[index + 1]
                reordered[index + 1] = moving
                viewModel.reorderViews(reordered.joinToString(separator = ",") { it: ProjectView -> it.id })
            },
            onEdit = {
                editingViewDelegate.value = view
            },
            onDelete = {
                deletingViewDelegate.value = view
            },
        )
        HorizontalDivider()
    }
}
