/*
 * Shows a single-line, full-width tags text field bound to the editor state's tags text. Each edit
 * goes to the view model through a TagsTextSetter, and the field shows new text only once the
 * state changes.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.market.R

internal class TagsFieldSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) {

    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        // Remembered per view model instance, so the handler keeps its identity across
        // recompositions.
        val onValueChange = remember(viewModel) { TagsTextSetter(viewModel) }
        OutlinedTextField(
            value = stateDelegate.value.tagsText,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.market_editor_tags_field)) },
            singleLine = true,
        )
    }

}
