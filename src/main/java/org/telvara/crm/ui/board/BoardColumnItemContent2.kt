/*
 * Draws one card of a lazy board column as BoardCard, like BoardColumnItemContent, except that the
 * card's siblings are rowObjects. The list index is passed on as the card's index.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.FieldOption
import org.telvara.crm.ui.crm.CrmViewModel

class BoardColumnItemContent2(
    private val items: List<Any?>,
    private val viewModel: CrmViewModel,
    private val borderFieldId: String,
    private val childrenByParent: Map<String, List<CrmObject>>,
    private val columnFieldId: String,
    private val rowFieldId: String,
    private val cardDragState: DragState,
    private val rowObjects: List<CrmObject>,
    private val option: FieldOption,
    private val onObjectClick: (String) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every item in items must be a CrmObject, or this cast throws; an out-of-range index
        // throws IndexOutOfBoundsException.
        val obj = items[index] as CrmObject
        // The click lambda captures obj, so each card reports its own id.
        BoardCard(
            obj = obj,
            viewModel = viewModel,
            borderFieldId = borderFieldId,
            childrenByParent = childrenByParent,
            columnFieldId = columnFieldId,
            rowFieldId = rowFieldId,
            dragState = cardDragState,
            index = index,
            siblings = rowObjects,
            onClick = { onObjectClick(obj.id) },
        )
    }
}
