/*
 * Renders two segmented buttons that choose a view type inside a row scope the caller supplies.
 * The choice is stored as the string "board" or "list" in a MutableState that the caller owns,
 * which keeps the choice alive outside this class.
 */
package org.telvara.projects.ui.design

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ViewDialogViewTypeRow(
    private val viewtypeDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope) {
        // This button is selected only when the state equals "board" exactly, so any other string
        // leaves both buttons unselected.
        rowScope.SegmentedButton(
            selected = viewtypeDelegate.value == "board",
            onClick = {
                viewtypeDelegate.value = "board"
            },
            shape = SegmentedButtonDefaults.itemShape(
                index = 0,
                count = 2,
            ),
            icon = { Icon(Icons.Default.ViewColumn, null) },
            label = { Text(stringResource(R.string.projects_views_type_board)) },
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
            icon = { Icon(Icons.AutoMirrored.Filled.List, null) },
            label = { Text(stringResource(R.string.projects_views_type_list)) },
        )
    }
}
