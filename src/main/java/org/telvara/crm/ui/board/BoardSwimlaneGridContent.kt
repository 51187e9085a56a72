/*
 * Holds every argument of one buildBoardSwimlaneGridContent call so that the call can be made
 * again. When invoked with a Composer and an Int, it passes the captured values unchanged and in
 * their declared order, followed by that composer and Int.
 */
package org.telvara.crm.ui.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.telvara.android.ui.components.dnd.DragState
import org.telvara.crm.model.FieldOption
import org.telvara.crm.ui.crm.CrmViewModel

// Runs the swimlane grid content again with the captured arguments.
class BoardSwimlaneGridContent(
    private val option: FieldOption?,
    private val objects: List<*>,
    private val viewModel: CrmViewModel,
    private val firstFieldId: String,
    private val secondFieldId: String,
    private val otherObjects: List<*>,
    private val thirdFieldId: String,
    private val childrenByParent: Map<*, *>,
    private val cardDragState: DragState,
    private val columnDragState: DragState,
    private val content: @Composable () -> Unit,
    private val enabled: Boolean,
    private val onObjectClick: (String) -> Unit,
    private val onOptionClick: (String) -> Unit,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Only force comes from the caller, and it is not stored. All other values are fixed at
     * construction, so every repeat gets the same option, lists, drag states and callbacks.
     */
    override fun invoke(composer: Composer, force: Int) {
        // The argument order must match the parameter list exactly. Neighbouring parameters share
        // types (three String field ids, two DragStates, two () -> Unit actions, three Ints), so
        // swapping two of them would still compile.
        buildBoardSwimlaneGridContent(
            option,
            objects,
            viewModel,
            firstFieldId,
            secondFieldId,
            otherObjects,
            thirdFieldId,
            childrenByParent,
            cardDragState,
            columnDragState,
            content,
            enabled,
            onObjectClick,
            onOptionClick,
            onFirstAction,
            onSecondAction,
            changed,
            changed1,
            defaults,
            composer,
            force,
        )
    }
}
