/*
 * Renders a two-segment board/list toggle. Both buttons read and write the same string state. The
 * selection follows the value held there, and neither button is selected if it holds some other
 * value.
 */
package org.telvara.crm.ui.design

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Board / list switch shown in the view dialog; writes the chosen type into [viewType]. */
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.ViewDialogSegmentedContent(viewType: MutableState<String>) {
    // This is segment index 0 of a count of 2, so it gets the leading-edge shape. Clicking it
    // stores "board".
    SegmentedButton(
        selected = viewType.value == "board",
        onClick = {
            viewType.value = "board"
        },
        shape = SegmentedButtonDefaults.itemShape(0, 2),
        icon = {},
        label = { Text("Board") }
    )
    // Segment index 1 of 2 takes the trailing-edge shape. Storing "list" deselects the board
    // button on recomposition.
    SegmentedButton(
        selected = viewType.value == "list",
        onClick = {
            viewType.value = "list"
        },
        shape = SegmentedButtonDefaults.itemShape(
            1,
            2
        ),
        icon = {},
        label = { Text("List") }
    )
}
