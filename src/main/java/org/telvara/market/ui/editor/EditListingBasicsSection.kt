/*
 * Renders the listing's title, description, category and condition inputs inside the caller's
 * column. Each input reads its value from the shared EditUiState and sends edits straight back
 * through the matching view model setter, so no input holds a local copy. The inputs are separated
 * by 8dp spacers.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.market.R

@Composable
internal fun ColumnScope.EditListingBasicsSection(
    viewModel: EditListingViewModel,
    state: State<EditUiState>,
) {
    OutlinedTextField(
        value = state.value.title,
        onValueChange = remember(viewModel) { viewModel::setTitle },
        label = { Text(stringResource(R.string.market_editor_title)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    Spacer(Modifier.padding(top = 8.dp))

    OutlinedTextField(
        value = state.value.description,
        onValueChange = remember(viewModel) { viewModel::setDescription },
        label = { Text(stringResource(R.string.market_editor_description)) },
        minLines = 3,
        modifier = Modifier.fillMaxWidth(),
    )

    Spacer(Modifier.padding(top = 8.dp))

    // Shows the choices from state.value.categories and marks the one whose id equals
    // state.value.category.
    CategoryDropdown(
        categories = state.value.categories,
        selectedId = state.value.category,
        onSelect = remember(viewModel) { viewModel::setCategory },
    )

    Spacer(Modifier.padding(top = 8.dp))

    ConditionRadioRow(
        value = state.value.condition,
        onChange = remember(viewModel) { viewModel::setCondition },
    )
}
