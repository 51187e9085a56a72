/*
 * Shows a modal bottom sheet for moving one CRM object on a board to another column, another
 * swimlane, or another display position within its current column. The active view on the view
 * model supplies the field that defines columns and, optionally, the field that defines rows. The
 * options of those fields become tappable rows in the sheet. The object's own field values mark
 * the current choice with a check icon. Every tap that changes something calls
 * `viewModel.moveObject` and then `onDismiss`, so the sheet never stays open after a choice.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.telvara.crm.R
import org.telvara.crm.model.CrmObject
import org.telvara.crm.ui.crm.CrmViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoveObjectSheet(
    obj: CrmObject,
    viewModel: CrmViewModel,
    onDismiss: () -> Unit,
) {
    // The sheet state is created before the early returns below, so it is remembered even on a
    // composition that dismisses at once.
    val sheetState = rememberModalBottomSheetState()
    // Collecting `uiState` as state makes the position list recompose whenever the object list or
    // the CRM details change.
    val uiState by viewModel.uiState.collectAsState()

    // With no active view there is nothing to move within, so the caller is told to dismiss and
    // nothing is drawn.
    val view = viewModel.getActiveView() ?: run { onDismiss(); return }
    // A null or blank columns field also dismisses, so every later use of `columnsFieldId` can
    // treat it as non-null and non-blank.
    val columnsFieldId = view.columns?.takeIf { it.isNotBlank() } ?: run { onDismiss(); return }
    val columns = viewModel.getAllOptionsForField(columnsFieldId)
    // This value is compared with option ids below, so the object's stored column value must be an
    // option id for the check mark to appear.
    val currentColumnValue = obj.stringValue(columnsFieldId)

    // Rows are optional: a blank rows setting counts as none, and the swimlane section is then
    // skipped.
    val rowsFieldId = view.rows?.takeIf { it.isNotBlank() }
    val rows = rowsFieldId?.let { viewModel.getAllOptionsForField(it) } ?: emptyList()
    // An empty string stands in when there are no rows; it is only used for the check-mark
    // comparison.
    val currentRowValue = rowsFieldId?.let { obj.stringValue(it) } ?: ""

    // Collects the other objects sharing this object's column, in `uiState.objects` order,
    // excluding the object itself. These are the anchors for the "after" position choices.
    val objectsInColumn = uiState.objects
        .filter { it.stringValue(columnsFieldId) == currentColumnValue && it.id != obj.id }

    // Falls back to an empty prefix when CRM details are not loaded yet, so fallback labels read
    // like "-12".
    val prefix = uiState.crmDetails?.crm?.prefix ?: ""

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Text(
                stringResource(R.string.crm_move_to_column),
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            HorizontalDivider()
            Spacer(modifier = Modifier.height(8.dp))

            LazyColumn {
                items(columns, key = { it.id }) { column ->
                    val isSelected = column.id == currentColumnValue
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Choosing a different column moves the object with position 0.
                                // Tapping the current column only closes the sheet, with no move
                                // call.
                                if (!isSelected) viewModel.moveObject(obj.id, columnsFieldId, column.id, 0)
                                onDismiss()
                            }
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // The colour dot and its spacer appear only for a non-blank colour, so
                        // uncoloured options start flush left.
                        if (column.colour != null && column.colour.isNotBlank()) {
                            Surface(
                                modifier = Modifier.size(12.dp).clip(CircleShape),
                                color = parseColor(column.colour),
                            ) {}
                            Spacer(modifier = Modifier.width(12.dp))
                        }
                        Text(
                            text = column.name,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // Only the option equal to the object's current column value gets the
                        // check icon.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = stringResource(R.string.crm_move_current),
                                modifier = Modifier.size(20.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }

                // Swimlane section (only when the view has rows configured)
                if (rowsFieldId != null && rows.isNotEmpty()) {
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                        HorizontalDivider()
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.crm_move_to_swimlane),
                            modifier = Modifier.padding(bottom = 4.dp),
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    // Row keys get a "row_" prefix because they share one `LazyColumn` with the
                    // column items keyed by bare id. A row option whose id matched a column option
                    // would otherwise produce a duplicate key.
                    items(rows, key = { "row_${it.id}" }) { row ->
                        val isCurrentRow = row.id == currentRowValue
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Only the row field and value are passed here, so the move
                                    // targets the swimlane rather than naming a column. Tapping
                                    // the current swimlane just closes the sheet.
                                    if (!isCurrentRow) viewModel.moveObject(obj.id, rowFieldId = rowsFieldId, rowValue = row.id)
                                    onDismiss()
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text(
                                text = row.name,
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            if (isCurrentRow) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = stringResource(R.string.crm_move_current),
                                    modifier = Modifier.size(20.dp),
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }
                // The position section is shown only when at least one other object shares the
                // column, since ordering a lone object offers no choice.
                if (objectsInColumn.isNotEmpty()) {
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                        HorizontalDivider()
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.crm_move_display_position),
                            modifier = Modifier.padding(bottom = 4.dp),
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    // "Top" re-sends the current column value with position 0, reusing the same
                    // `moveObject` call as a column change.
                    item(key = "pos_top") {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    viewModel.moveObject(obj.id, columnsFieldId, currentColumnValue, 0)
                                    onDismiss()
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text(
                                stringResource(R.string.crm_move_position_top),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                    items(objectsInColumn, key = { "after_${it.id}" }) { other ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The position is the anchor's index in `objectsInColumn` plus
                                    // 2. For example, the first other object (index 0) sends 2,
                                    // and the third (index 2) sends 4. `indexOf` searches the
                                    // filtered list on every tap.
                                    viewModel.moveObject(obj.id, columnsFieldId, currentColumnValue, objectsInColumn.indexOf(other) + 2)
                                    onDismiss()
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The label uses the object's readable text. When that is blank, it
                            // falls back to prefix and number, for example prefix "ABC" and number
                            // 12 give "ABC-12".
                            Text(
                                stringResource(R.string.crm_move_after, other.readable.ifBlank { "$prefix-${other.number}" }),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            // Bottom spacing keeps the last list entry clear of the sheet's lower edge.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
