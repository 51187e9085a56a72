/*
 * Renders the body of a parent-picker dropdown and works through two states owned by the caller:
 * query holds the search text and expanded controls whether the menu is shown. Typing writes to
 * query, which recomposes this content and refilters the options. Choosing any entry passes an id
 * to onSelect (an empty string for None), then closes the menu and clears the query so it reopens
 * unfiltered.
 */
package org.telvara.crm.ui.`object`

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmObject

/**
 * Content of the parent picker's dropdown menu: a search field, an entry that clears
 * the parent, and one entry per parent option whose title matches the search text.
 */
@Composable
internal fun ColumnScope.ParentPickerMenuContent(
    onSelect: (String) -> Unit,
    parentOptions: List<CrmObject>,
    query: MutableState<String>,
    expanded: MutableState<Boolean>,
    crmDetails: CrmDetails,
) {
    val q = query.value
    val pickerModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 8.dp, vertical = 4.dp)
    OutlinedTextField(
        value = q,
        onValueChange = { query.value = it },
        modifier = pickerModifier,
        placeholder = { Text("Search") },
        singleLine = true,
    )
    // Clears the parent selection
    DropdownMenuItem(
        text = { Text("None") },
        onClick = {
            onSelect("")
            expanded.value = false
            query.value = ""
        },
    )
    // The needle is trimmed and lowercased, so " lab " matches the label "Main LAB", while a blank
    // query keeps every option.
    val needle = query.value.trim().lowercase()
    val filtered = parentOptions
        .map { option -> Pair(option, objectDisplayTitle(option, crmDetails)) }
        .filter { (_, label) ->
            if (needle.isEmpty()) return@filter true
            // Matches a substring anywhere in the label, not only a prefix.
            label.lowercase().contains(needle)
        }
    // Entries keep the order of parentOptions, and an option listed twice appears twice.
    for ((option, label) in filtered) {
        DropdownMenuItem(
            text = { Text(label) },
            onClick = {
                onSelect(option.id)
                expanded.value = false
                query.value = ""
            },
        )
    }
}
