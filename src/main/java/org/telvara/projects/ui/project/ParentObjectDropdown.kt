/*
 * Shows a read-only parent picker: a text field with the chosen parent's label anchors a dropdown
 * whose open state lives in the caller-owned parentExpanded, and the candidate list receives both
 * shared states.
 */
package org.telvara.projects.ui.project

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.telvara.projects.model.ProjectObject

/**
 * The MutableState fields are created outside this class, so writes made here are seen by their
 * owner.
 */
internal class ParentObjectDropdown(
    private val selectedParentLabel: String,
    private val parentExpanded: MutableState<Boolean>,
    private val selectedParentId: MutableState<String?>,
    private val parentCandidates: List<ProjectObject>,
) {
    /**
     * As an ExposedDropdownMenuBoxScope extension, it must be called inside an
     * ExposedDropdownMenuBox content block.
     */
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun ExposedDropdownMenuBoxScope.Content() {
        // Input is ignored and readOnly is set, so the text changes only through
        // selectedParentLabel.
        OutlinedTextField(
            value = selectedParentLabel,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
            label = { ParentFieldLabel() },
            trailingIcon = { ParentExpandedIcon(expanded = parentExpanded.value) },
        )
        // Dismissing the menu writes false into the shared parentExpanded state, which closes it.
        ExposedDropdownMenu(
            expanded = parentExpanded.value,
            onDismissRequest = { parentExpanded.value = false },
        ) {
            ParentCandidatesMenu(
                selectedParentId = selectedParentId,
                parentCandidates = parentCandidates,
                parentExpanded = parentExpanded,
            )
        }
    }
}
