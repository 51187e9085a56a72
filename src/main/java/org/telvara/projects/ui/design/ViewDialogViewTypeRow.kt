package org.telvara.projects.ui.design

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Picker with two buttons that writes "board" or "list" into the shared state. Any other stored
 * value leaves neither button selected.
 */
internal class ViewDialogViewTypeRow(
    private val viewtypeDelegate: MutableState<String>,
) : @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope) {
        // Index and count must match each button's place among the two, so that only the outer
        // ends get rounded corners.
        rowScope.SegmentedButton(
            selected = viewtypeDelegate.value == "board",
            onClick = {
                viewtypeDelegate.value = "board"
            },
            shape = SegmentedButtonDefaults.itemShape(
                index = 0,
                count = 2,
            ),
            icon = ComposableSingletonsViewsTabKt.lambda9,
            label = ComposableSingletonsViewsTabKt.lambda10,
        )
        rowScope.SegmentedButton(
            selected = viewtypeDelegate.value == "list",
            onClick = {
                viewtypeDelegate.value = "list"
            },
            shape = SegmentedButtonDefaults.itemShape(
                index = 1,
                count = 2,
            ),
            icon = ComposableSingletonsViewsTabKt.lambda11,
            label = ComposableSingletonsViewsTabKt.lambda12,
        )
    }
}
