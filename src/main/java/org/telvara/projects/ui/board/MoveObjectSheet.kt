/*
 * Builds a bottom sheet of move choices for one card from three sources: the active view's columns
 * field, its optional rows field, and the card's siblings in its current column. Each choice calls
 * ProjectViewModel.moveObject with the object id, a field id, an option id and a rank, then closes
 * the sheet. The sheet collects uiState, so the list of positions follows the objects the view
 * model last loaded.
 */
package org.telvara.projects.ui.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.projects.R
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.ui.project.ProjectViewModel

/** Moves a card to another column or swimlane, or to the top of or after another card in its column. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoveObjectSheet(
    obj: ProjectObject,
    viewModel: ProjectViewModel,
    onDismiss: () -> Unit,
) {
    // Collecting the state here makes the sheet recompose when the view model's objects change,
    // which rebuilds the position list below.
    val uiState by viewModel.uiState.collectAsState()
    val view = viewModel.getActiveView()
    // A card can only be placed relative to a columns field, so a view without one leaves nothing
    // to offer.
    val columnsFieldId = view?.columns.orEmpty()
    if (columnsFieldId.isBlank()) {
        onDismiss()
        return
    }
    // This is the option id the card holds for the columns field; it marks the current column and
    // is passed again when only the position changes.
    val currentColumn = obj.stringValue(columnsFieldId)
    val rowsFieldId = view?.rows.orEmpty()
    // An empty list here hides the whole row section further down.
    val rows = if (rowsFieldId.isBlank()) emptyList() else viewModel.getAllOptionsForField(rowsFieldId)
    // Only cards in the same column with the same parent count as neighbours, and the card itself
    // is excluded. The sorted order decides which index maps to which position.
    val others = viewModel.sortObjects(uiState.objects.filter { it.stringValue(columnsFieldId) == currentColumn && it.id != obj.id && it.parent == obj.parent })
    // Tapping any choice closes the sheet, but the action only runs when the choice is not the
    // current one. Picking the column the card is already in therefore changes nothing.
    val choice: @Composable (String, Boolean, () -> Unit) -> Unit = { label, current, action ->
        Row(
            Modifier.fillMaxWidth().clickable {
                if (!current) action()
                onDismiss()
            }.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            if (current) Icon(Icons.Default.Check, stringResource(R.string.projects_move_current), Modifier.size(20.dp))
        }
    }
    val heading: @Composable (Int) -> Unit = { Text(stringResource(it), Modifier.padding(top = 16.dp, bottom = 4.dp), style = MaterialTheme.typography.titleSmall) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState()) {
        LazyColumn(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            item { heading(R.string.projects_move_to_column) }
            // Moving to another column passes rank 1, the same value the "top" choice uses, so the
            // card lands first in its new column.
            items(viewModel.getAllOptionsForField(columnsFieldId), key = { it.id }) { column ->
                choice(column.name, column.id == currentColumn) { viewModel.moveObject(obj.id, columnsFieldId, column.id, 1) }
            }
            if (rows.isNotEmpty()) {
                item { HorizontalDivider(); heading(R.string.projects_move_to_row) }
                // Column items are keyed by their bare option id. The "row_" prefix keeps these
                // keys distinct from those, since every key in one LazyColumn must be unique even
                // if a row option and a column option share an id.
                items(rows, key = { "row_${it.id}" }) { row ->
                    choice(row.name, row.id == obj.stringValue(rowsFieldId)) { viewModel.moveObject(obj.id, rowsFieldId, row.id, obj.rank) }
                }
            }
            // With no neighbours there is no position to choose, so the section is left out.
            if (others.isNotEmpty()) {
                item { HorizontalDivider(); heading(R.string.projects_move_position) }
                item(key = "pos_top") {
                    // This choice is never marked current, so it always moves the card, even if it
                    // is already first.
                    choice(stringResource(R.string.projects_move_position_top), false) {
                        viewModel.moveObject(obj.id, columnsFieldId, currentColumn, 1)
                    }
                }
                // Rank 1 is the top slot, so "after" the card at index i is rank i + 2. For
                // example, with neighbours [A, B, C], choosing "after B" (index 1) sends rank 3.
                items(others.size, key = { "after_${others[it].id}" }) { index ->
                    choice(stringResource(R.string.projects_move_after, viewModel.objectTitle(others[index])), false) {
                        viewModel.moveObject(obj.id, columnsFieldId, currentColumn, index + 2)
                    }
                }
            }
        }
    }
}
