/*
 * Renders a parent picker inside an exposed dropdown box, with a read-only field showing the
 * current parent label and anchoring a menu of candidate objects. The caller owns both state
 * holders; this code reads the expanded flag and writes it and the selected id.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.telvara.crm.model.CrmObject

/** Read-only anchor field plus the dropdown listing the possible parent objects. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ParentDropdownMenuContent(
    selectedParentLabel: String,
    parentExpanded: MutableState<Boolean>,
    selectedParentId: MutableState<String?>,
    parentCandidates: List<CrmObject>,
) {
  // The field ignores typing, and the PrimaryNotEditable anchor passes taps to the enclosing box's
  // expansion handling instead of opening a keyboard.
  OutlinedTextField(
      value = selectedParentLabel,
      onValueChange = {},
      modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
      readOnly = true,
      label = { Text("Parent") },
      trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = parentExpanded.value) },
  )
  // Dismissing only closes the menu and leaves the selected id unchanged.
  ExposedDropdownMenu(
      expanded = parentExpanded.value,
      onDismissRequest = { parentExpanded.value = false },
  ) {
    // A click stores the candidate's id and closes the menu, but the field keeps showing
    // selectedParentLabel as passed in. An empty list opens an empty menu.
    parentCandidates.forEach { candidate ->
      DropdownMenuItem(
          text = { Text(candidate.name) },
          onClick = {
            selectedParentId.value = candidate.id
            parentExpanded.value = false
          },
      )
    }
  }
}
