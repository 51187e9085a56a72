/*
 * Renders the filter bar above a CRM's objects and reports each change upward, holding no filter
 * state itself apart from the typed search text. The selection lives in the caller's activeFilters
 * map, keyed by field id with the chosen option id as value. Each chip click builds a whole new
 * map and passes it to onFiltersChanged, and the caller decides what to show.
 */
package org.telvara.crm.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.crm.R
import org.telvara.crm.model.CrmField
import org.telvara.crm.model.FieldOption

/**
 * The search field (while [searchVisible]), the watched-only chip, and a chip per option of each
 * filter field; a chip picks that option for its field, and picking it again clears it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FilterPanel(
    fields: List<CrmField>,
    activeFilters: Map<String, String>,
    searchVisible: Boolean,
    onSearchChange: (String) -> Unit,
    onFiltersChanged: (Map<String, String>) -> Unit,
    modifier: Modifier = Modifier,
    optionsOf: (String) -> List<FieldOption> = { emptyList() },
    watchedOnly: Boolean = false,
    onToggleWatched: () -> Unit = {},
) {
    // Remembered here rather than passed in, so the text survives recomposition and reappears when
    // the search field is hidden and shown again.
    var query by remember { mutableStateOf("") }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (searchVisible) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; onSearchChange(it) },
                placeholder = { Text(stringResource(R.string.crm_search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chip only reflects watchedOnly; flipping it is left to onToggleWatched.
            FilterChip(selected = watchedOnly, onClick = onToggleWatched, label = { Text(stringResource(R.string.crm_watched)) })
            fields.forEach { field ->
                optionsOf(field.id).forEach { option ->
                    val selected = activeFilters[field.id] == option.id
                    // Clearing writes an empty value instead of removing the key. Example: with
                    // {status=open}, tapping "closed" sends {status=closed}, and tapping "open"
                    // again sends {status=""}.
                    FilterChip(
                        selected = selected,
                        onClick = { onFiltersChanged(activeFilters + (field.id to if (selected) "" else option.id)) },
                        label = { Text(option.name) },
                    )
                }
            }
        }
    }
}
