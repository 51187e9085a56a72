/*
 * Draws the card for one position of a lazy board column. The item at the given index is taken as
 * a CrmObject and passed to BoardCard with the captured view model, field ids, children map and
 * card drag state, and unassignedRow is given as its siblings.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.FieldOption
import org.telvara.crm.ui.crm.CrmViewModel

class BoardColumnItemContent(
    private val items: List<Any?>,
    private val viewModel: CrmViewModel,
    private val borderFieldId: String,
    private val childrenByParent: Map<String, List<CrmObject>>,
    private val columnFieldId: String,
    private val rowFieldId: String,
    private val cardDragState: DragState,
    private val unassignedRow: List<CrmObject>,
    private val option: FieldOption,
    private val onObjectClick: (String) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException when the item is not a CrmObject, and an index
        // outside items throws IndexOutOfBoundsException.
        val obj = items[index] as CrmObject
        // Clicking the card reports only the object's id to onObjectClick.
        BoardCard(
            obj = obj,
            viewModel = viewModel,
            borderFieldId = borderFieldId,
            childrenByParent = childrenByParent,
            columnFieldId = columnFieldId,
            rowFieldId = rowFieldId,
            dragState = cardDragState,
            index = index,
            siblings = unassignedRow,
            onClick = { onObjectClick(obj.id) },
        )
    }
}
