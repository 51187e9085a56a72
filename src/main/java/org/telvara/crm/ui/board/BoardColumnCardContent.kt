/*
 * Fills a board column's lazy list with one BoardCard per object in items, in list order. Every
 * card receives the same view model, border field id, children map and drag state, plus its own
 * index and the column's sortedObjects as siblings. Clicks go back to the caller through
 * onObjectClick with that card's object.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.FieldOption
import org.telvara.crm.ui.crm.CrmViewModel

/**
 * Adds one [BoardCard] per object to a board column's lazy list, using the
 * column's [cardDragState] and the column option's id.
 */
internal fun LazyListScope.boardColumnCardContent(
    items: List<CrmObject>,
    viewModel: CrmViewModel,
    borderFieldId: String,
    childrenByParent: Map<String, List<CrmObject>>,
    cardDragState: DragState,
    sortedObjects: List<CrmObject>,
    option: FieldOption,
    onObjectClick: (CrmObject) -> Unit,
) {
    // The index is the object's position in items, while siblings is sortedObjects, so the index
    // and siblings line up only when both lists hold the same objects in the same order.
    itemsIndexed(items) { index, obj ->
        BoardCard(
            obj = obj,
            viewModel = viewModel,
            borderFieldId = borderFieldId,
            childrenByParent = childrenByParent,
            dragState = cardDragState,
            index = index,
            siblings = sortedObjects,
            onClick = { onObjectClick(obj) },
        )
    }
}
