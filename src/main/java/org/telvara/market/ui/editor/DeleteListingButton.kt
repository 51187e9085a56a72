package org.telvara.market.ui.editor

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import org.telvara.market.R

internal class DeleteListingButton(
    private val viewModel: EditListingViewModel, private val showDeleteConfirm: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // Reuse the remembered click handler while the view model instance is unchanged; a new
        // view model instance gets a handler that deletes through that instance.
        val onClick = remember(viewModel) { { confirmDelete(viewModel, showDeleteConfirm) } }
        TextButton(onClick = onClick) { Text(stringResource(R.string.market_editor_delete)) }
    }

    /** Hides the delete confirmation and deletes the listing. */
    private fun confirmDelete(model: EditListingViewModel, state: MutableState<Boolean>) {
        // The confirmation flag is cleared before deleting, so it is already false even if
        // deleteListing throws.
        state.value = false
        model.deleteListing()
    }

}
