/*
 * Builds the items of a sort dropdown menu: each item shows a label, and a click passes its field
 * key to the view model's setSortField and then closes the menu through the shared expanded state.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Each pair in both lists is (field key, label): only the key reaches the view model, and only the
 * label is shown.
 */
private class SortRowDropdownMenuContent(
    private val customOptions: List<Pair<String, String>>,
    private val builtIn: List<Pair<String, String>>,
    private val viewModel: CrmViewModel,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") dropdownMenu: ColumnScope) {
        // Custom sort options come first, separated from the built-in ones by a divider.
        if (customOptions.isNotEmpty()) {
            for ((field, label) in customOptions) {
                // Keying remember on viewModel and field keeps one click lambda per field across
                // recompositions.
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = remember(viewModel, field) {
                        {
                            viewModel.setSortField(field)
                            expanded.value = false
                        }
                    },
                )
            }
            // The divider is drawn only when there are custom options, so an empty custom list
            // leaves no stray line.
            HorizontalDivider()
        }
        for ((field, label) in builtIn) {
            DropdownMenuItem(
                text = { Text(label) },
                onClick = remember(viewModel, field) {
                    {
                        viewModel.setSortField(field)
                        // Setting this shared state to false closes the menu once the sort field
                        // has been set.
                        expanded.value = false
                    }
                },
            )
        }
    }
}
