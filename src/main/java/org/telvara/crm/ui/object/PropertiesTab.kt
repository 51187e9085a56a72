/*
 * Renders the properties tab of a CRM object's detail screen as one scrolling column: an optional
 * parent picker, one editor per field of the object's class, an add-child button, and attachment
 * and link sections. All state is read from `viewModel.uiState` and the `CrmDetails` passed in.
 * Each edit is sent to the view model (`setValue`, `setMultiValue`, `updateParent`) rather than
 * kept here, so every editor redraws from the value it is handed on the next recomposition.
 * `FieldEditor` switches on the field-type string to choose a widget. Edits go back as a single
 * string, or as a list of ids for multi-select, and checklists travel as JSON text. Whether
 * editing is allowed comes from `canWriteAccess` on the access string, and is also turned off by
 * each field's own readonly flag.
 */
package org.telvara.crm.ui.`object`

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.model.User
import org.telvara.android.ui.components.PersonPicker
import org.telvara.crm.R
import org.telvara.crm.model.ChecklistItem
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmField
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.FieldOption
import org.telvara.crm.model.Person

@Composable
fun PropertiesTab(
    obj: CrmObject,
    crmDetails: CrmDetails,
    viewModel: ObjectDetailViewModel,
    onAddClick: () -> Unit = {},
    onLinkClick: (objectId: String) -> Unit = {},
    attachmentsOwnerId: String = "",
    attachmentsOwnerType: String = ""
) {
    // `collectAsState` recomposes the whole tab on each new UI state, so siblings, people, access
    // and attachments below are always read from the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    // Fields and options are keyed by class id; a class absent from either map yields an empty
    // list or map, so the tab simply shows no field editors.
    val fields = crmDetails.fields[obj.objectClass] ?: emptyList()
    val options = crmDetails.options[obj.objectClass] ?: emptyMap()
    val isEditable = canWriteAccess(state.access)
    // Null when the object's class is not in `crmDetails.classes`; `titleFieldId` is then null and
    // no field is dropped from the editor list below.
    val objectClass = crmDetails.classes.find { it.id == obj.objectClass }
    val titleFieldId = objectClass?.title
    // The hierarchy maps a class id to its parent class ids, so this class has children when it
    // appears in any value list: with {"task": ["project"]}, an object of class "project" gets the
    // add-child button. `remember` repeats the scan only when the hierarchy or the class changes.
    val classHasChildren = remember(crmDetails.hierarchy, obj.objectClass) {
        crmDetails.hierarchy.values.any { it.contains(obj.objectClass) }
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(16.dp)
    ) {
        // Parent picker - shown when there are objects of a parent class to choose from
        // (excluding this object's own descendants), OR the object already has a parent.
        val parentClassIds = (crmDetails.hierarchy[obj.objectClass] ?: emptyList())
            .filter { it.isNotBlank() }
        // Parent candidates and the current parent are both looked up only among
        // `state.siblingObjects`, so an object outside that list can neither be offered nor shown.
        val siblings = state.siblingObjects
        // The result includes `obj.id` itself as well as every object below it, so the object can
        // pick neither itself nor one of its own children as parent, which would form a cycle.
        val descendants = remember(siblings, obj.id) { collectDescendants(siblings, obj.id) }
        // For example, if this task's parent class is "project", only project objects are offered,
        // minus any project that sits under this task.
        val parentEligible = siblings.filter {
            it.objectClass in parentClassIds && it.id !in descendants
        }
        // If `obj.parent` is set but not found among the siblings, this is null and the picker
        // shows the "none" label, or is hidden entirely when there are also no eligible parents.
        val currentParent = siblings.find { it.id == obj.parent }

        if (parentEligible.isNotEmpty() || currentParent != null) {
            ParentPicker(
                details = crmDetails,
                obj = currentParent,
                parentOptions = parentEligible,
                canWrite = isEditable,
                onSelect = { viewModel.updateParent(it) }
            )
            Spacer(Modifier.height(12.dp))
        }

        // The class's title field is edited elsewhere and left out here. `sortedBy` is stable, so
        // fields with equal rank keep their order from `crmDetails`.
        for (field in fields.filter { it.id != titleFieldId }.sortedBy { it.rank }) {
            // Each editor receives the raw stored value, which may be null, a string or a list;
            // the callbacks close over `field.id` so the view model knows which field changed.
            FieldEditor(
                field = field,
                value = obj.values[field.id],
                options = options[field.id] ?: emptyList(),
                canWrite = isEditable,
                people = state.people,
                onValueChange = { viewModel.setValue(field.id, it) },
                onMultiValueChange = { viewModel.setMultiValue(field.id, it) },
                onSearchUsers = { viewModel.searchPeople(it) }
            )
            Spacer(Modifier.height(12.dp))
        }

        // The add-child button needs both write access and a class that some other class names as
        // its parent; `onAddClick` defaults to doing nothing.
        if (classHasChildren && isEditable) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onAddClick, modifier = Modifier.fillMaxWidth()) {
                Icon(painterResource(R.drawable.ic_ds_plus), contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.crm_add_child))

            }
        }

        // Attachments and links are both gated on a non-blank owner id, so with the default empty
        // id neither section is drawn.
        if (attachmentsOwnerId.isNotBlank()) {
            Spacer(Modifier.height(24.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))
            AttachmentsSection(
                attachments = state.attachments,
                ownerId = attachmentsOwnerId,
                ownerType = attachmentsOwnerType,
                onUpload = { viewModel.createAttachment(it) },
                onDelete = { viewModel.deleteAttachment(it) }
            )

            Spacer(Modifier.height(24.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))
            // Unlike the sections above, `LinksSection` receives the view model itself and the
            // link-click callback rather than prepared lambdas.
            LinksSection(obj, crmDetails, viewModel, onLinkClick)
        }

        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Exact, case-sensitive match on three access levels; any other string, including an empty one,
 * means read-only.
 */
fun canWriteAccess(access: String): Boolean =
    access == "owner" || access == "design" || access == "write"

/** Walks the object tree from [rootId] and returns its id plus all descendant ids. */
private fun collectDescendants(objects: List<CrmObject>, rootId: String): Set<String> {
    val result = mutableSetOf<String>()
    fun walk(id: String) {
        // The visited set lets the walk stop when parent links loop back, so a cyclic tree still
        // terminates; it also serves as the returned result.
        if (id in result) return
        result.add(id)
        // Children are found by scanning the whole list for each visited id, so only objects
        // present in `objects` can be reached.
        objects.filter { it.parent == id }.forEach { walk(it.id) }
    }
    walk(rootId)
    return result
}

/** Returns a display label for an object - title field value, fallback to <prefix>-<number> or #<number>. */
internal fun objectDisplayTitle(obj: CrmObject, details: CrmDetails): String {
    // A missing class, or one with a blank title id, yields "" and goes straight to the number
    // fallback.
    val titleFieldId = details.classes.find { it.id == obj.objectClass }?.title ?: ""
    // Any stored value type is turned into text with `toString`; a null or absent value becomes
    // "".
    val titleValue = if (titleFieldId.isNotBlank()) obj.values[titleFieldId]?.toString() ?: "" else ""
    if (titleValue.isNotBlank()) return titleValue
    val prefix = details.crm.prefix
    // With prefix "CRM" and number 42 the label is "CRM-42"; with a blank prefix it is "#42".
    return if (prefix.isBlank()) "#${obj.number}" else "$prefix-${obj.number}"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ParentPicker(
    details: CrmDetails,
    obj: CrmObject?,
    parentOptions: List<CrmObject>,
    canWrite: Boolean,
    onSelect: (String) -> Unit
) {
    val noneLabel = stringResource(R.string.crm_parent_none)
    // The text field always shows the current parent's label, or "none", never the filter query.
    val currentLabel = obj?.let { objectDisplayTitle(it, details) } ?: noneLabel

    // Without write access only a label and value are drawn. The early return means the dropdown's
    // expanded and query state exist only while editing is allowed.
    if (!canWrite) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.crm_parent_label), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(4.dp))
            Text(currentLabel, style = MaterialTheme.typography.bodyLarge)
        }
        return
    }

    var expanded by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }

    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // A read-only anchor with `PrimaryNotEditable` turns a tap into a menu toggle, and
        // `onValueChange` is ignored.
        OutlinedTextField(
            value = currentLabel,
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            label = { Text(stringResource(R.string.crm_parent_label)) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded)
            }
        )
        // Dismissing also clears the query, so the next time the menu opens it lists every option.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false; query = "" }
        ) {
            // The filter is a case-insensitive substring match on the display title; the query
            // "ac" keeps "Acme" and "Pacific" and drops everything else.
            val filtered = if (query.isBlank()) parentOptions
                else parentOptions.filter { objectDisplayTitle(it, details).contains(query, ignoreCase = true) }
            // The "none" entry is always listed above the filter box whatever the query, and sends
            // an empty id to clear the parent.
            DropdownMenuItem(
                text = { Text(noneLabel) },
                onClick = { onSelect(""); expanded = false; query = "" }
            )
            HorizontalDivider()
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(stringResource(R.string.crm_parent_filter_placeholder)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)
            )
            // Each option shows its title, and below it the class name when the class is known and
            // its name is not blank.
            filtered.forEach { option ->
                val cls = details.classes.firstOrNull { it.id == option.objectClass }
                val className = cls?.name ?: ""
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(objectDisplayTitle(option, details))
                            if (className.isNotBlank()) {
                                Text(
                                    className,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    },
                    onClick = { onSelect(option.id); expanded = false; query = "" }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun FieldEditor(
    field: CrmField,
    value: Any?,
    options: List<FieldOption>,
    canWrite: Boolean,
    people: List<Person>,
    onValueChange: (String) -> Unit,
    onMultiValueChange: (List<String>) -> Unit,
    onSearchUsers: suspend (String) -> List<User>
) {
    // Null becomes "". Other values are rendered with `toString`, so single-value widgets always
    // work on text.
    val stringValue = value?.toString() ?: ""
    // `multiValue` is filled only for list values; a plain string leaves it empty, and
    // multi-select code then looks at `stringValue` instead.
    val multiValue = if (value is List<*>) value.mapNotNull { it?.toString() } else emptyList()
    // Either the field's own readonly flag or missing write access switches every widget below to
    // display-only.
    val isReadonly = field.isReadonly || !canWrite

    Column(modifier = Modifier.fillMaxWidth()) {
        when (field.fieldtype) {
            "text" -> {
                if (isReadonly) {
                    ReadOnlyDisplay(field.name, stringValue)
                } else {
                    // `rows` of 1 or less gives a single-line field. With `rows` 5 the field shows
                    // at most 5 lines and at least 3, since `minLines` is capped at 3.
                    val rows = field.rows
                    OutlinedTextField(
                        value = stringValue,
                        onValueChange = onValueChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(field.name) },
                        singleLine = rows <= 1,
                        maxLines = if (rows > 1) rows else 1,
                        minLines = if (rows > 1) rows.coerceAtMost(3) else 1
                    )
                }
            }
            "number" -> {
                if (isReadonly) {
                    ReadOnlyDisplay(field.name, stringValue)
                } else {
                    OutlinedTextField(
                        value = stringValue,
                        onValueChange = { if (it.isEmpty() || it.toDoubleOrNull() != null) onValueChange(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(field.name) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            }
            "date" -> {
                // Whether the dialog is open is kept per field in this composition, so each date
                // field opens its own picker.
                var showPicker by remember { mutableStateOf(false) }
                val format = LocalFormat.current
                // A numeric stored value is treated as an epoch and formatted; any other text is
                // shown as it is. If the formatter throws, the raw text is shown instead of
                // failing.
                val dateDisplay = if (stringValue.isBlank()) "" else try {
                    val epoch = stringValue.toLongOrNull()
                    if (epoch != null) format.formatDate(epoch) else stringValue
                } catch (_: Exception) {
                    stringValue
                }

                if (isReadonly) {
                    ReadOnlyDisplay(field.name, dateDisplay)
                } else {
                    // Both the field and its trailing button open the picker; typing is off, so a
                    // date can only be chosen through the dialog.
                    OutlinedTextField(
                        value = dateDisplay,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth().clickable { showPicker = true },
                        readOnly = true,
                        label = { Text(field.name) },
                        trailingIcon = {
                            IconButton(onClick = { showPicker = true }) {
                                Icon(painterResource(R.drawable.ic_ds_more_horizontal), "Pick date")
                            }
                        }
                    )
                    if (showPicker) {
                        // Override the configuration locale for the picker only, so its
                        // calendar week starts on the user's preferred weekday.
                        val baseConfig = LocalConfiguration.current
                        val weekStart = format.preferences.weekStartsOn
                        // The changed configuration is rebuilt only when the week-start setting or
                        // the base configuration changes, not on every recomposition while the
                        // dialog is open.
                        val pickerLocale = remember(weekStart, baseConfig) {
                            val newConfig = Configuration(baseConfig)
                            newConfig.setLocale(localeForWeekStart(weekStart))
                            newConfig
                        }
                        CompositionLocalProvider(LocalConfiguration provides pickerLocale) {
                            // The stored value is in seconds while the picker uses milliseconds,
                            // so "1700000000" becomes 1700000000000. Non-numeric text gives no
                            // initial selection.
                            val initialMillis = stringValue.toLongOrNull()?.let { it * 1000L }
                            val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
                            // Confirming converts back to seconds by integer division, so
                            // milliseconds are dropped. With no date selected, OK just closes the
                            // dialog and leaves the value as it was.
                            DatePickerDialog(
                                onDismissRequest = { showPicker = false },
                                confirmButton = {
                                    TextButton(onClick = {
                                        datePickerState.selectedDateMillis?.let { onValueChange((it / 1000L).toString()) }
                                        showPicker = false
                                    }) {
                                        Text(stringResource(android.R.string.ok))
                                    }
                                },
                                dismissButton = {
                                    TextButton(onClick = { showPicker = false }) {
                                        Text(stringResource(android.R.string.cancel))
                                    }
                                }
                            ) {
                                DatePicker(state = datePickerState)
                            }
                        }
                    }
                }
            }
            "enumerated" -> {
                if (field.isMulti) {
                    Text(field.name, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(4.dp))
                    if (isReadonly) {
                        // Selected options are matched either against the list or against a single
                        // string id, then ordered by rank and joined with commas; with none
                        // selected, "—" is shown.
                        val selected = options.filter { it.id in multiValue || it.id == stringValue }
                            .sortedBy { it.rank }
                            .joinToString(", ") { it.name }
                        Text(selected.ifBlank { "—" }, style = MaterialTheme.typography.bodyLarge)
                    } else {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Chips are ordered by rank. For example, with a stored plain string
                            // "a", tapping chip "b" sends ["a", "b"]; tapping "a" then sends
                            // ["b"].
                            options.sortedBy { it.rank }.forEach { option ->
                                val selected = option.id in multiValue || option.id == stringValue
                                // A click toggles the option among those selected (a plain string
                                // value counts as one) and sends the full new list, not a single id.
                                FilterChip(
                                    selected = selected,
                                    onClick = {
                                        val newList = (if (value is List<*>) multiValue else listOfNotNull(stringValue.ifEmpty { null })).toMutableList()
                                        if (selected) newList.remove(option.id) else newList.add(option.id)
                                        onMultiValueChange(newList)
                                    },
                                    label = { Text(option.name) }
                                )
                            }
                        }
                    }
                } else {
                    // Single select dropdown
                    val selectedOption = options.find { it.id == stringValue }
                    if (isReadonly) {
                        ReadOnlyDisplay(field.name, selectedOption?.name ?: "")
                    } else {
                        var expanded by remember { mutableStateOf(false) }
                        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
                            OutlinedTextField(
                                value = selectedOption?.name ?: "",
                                onValueChange = {},
                                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                                readOnly = true,
                                label = { Text(field.name) },
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
                            )
                            ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                                // Unlike the multi-select chips, these items keep the order in
                                // which `options` was given and are not sorted by rank.
                                options.forEach { option ->
                                    DropdownMenuItem(
                                        text = { Text(option.name) },
                                        onClick = { onValueChange(option.id); expanded = false }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            "user" -> {
                Text(field.name, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(4.dp))
                val assignee = people.find { it.id == stringValue }
                // A blank value shows "—". Otherwise the person's name is used if that person is
                // found in `people` with a non-blank name, and the stored id itself if not.
                val display = if (stringValue.isBlank()) "—" else assignee?.name?.takeIf { it.isNotBlank() } ?: stringValue

                if (isReadonly) {
                    Text(display, style = MaterialTheme.typography.bodyLarge)
                } else {
                    // The clear row appears only once a value is set; its button sends "" to
                    // unassign.
                    if (stringValue.isNotBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(display, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                            IconButton(onClick = { onValueChange("") }) {
                                Icon(painterResource(R.drawable.ic_ds_plus), "Remove")
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                    // A chosen user is stored by fingerprint and looked up in `people` by that id.
                    // A user whose fingerprint is null or blank is ignored, so the value stays the
                    // same.
                    PersonPicker(
                        onSelected = { user ->
                            val fp = user.fingerprint ?: ""
                            if (fp.isNotBlank()) onValueChange(fp)
                        },
                        onSearch = onSearchUsers,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            "checkbox" -> {
                // "1", or "true" in any letter case, counts as checked and any other text as
                // unchecked; edits are always written back as "1" or "0".
                val checked = stringValue == "1" || stringValue.equals("true", ignoreCase = true)
                if (isReadonly) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(field.name, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(if (checked) stringResource(R.string.crm_field_yes) else stringResource(R.string.crm_field_no), style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                } else {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = checked, onCheckedChange = { onValueChange(if (it) "1" else "0") })
                        Spacer(Modifier.width(8.dp))
                        Text(field.name, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            "checklist" -> {
                // The checklist editor handles its own read-only state and receives the raw JSON
                // text rather than a list.
                ChecklistEditor(field.name, stringValue, isReadonly, onValueChange)
            }
            else -> {
                // Default to text
                if (isReadonly) {
                    ReadOnlyDisplay(field.name, stringValue)
                } else {
                    OutlinedTextField(
                        value = stringValue,
                        onValueChange = onValueChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(field.name) },
                        singleLine = true
                    )
                }
            }
        }
        // Required indicator
        if (field.isRequired && stringValue.isBlank() && (value as? List<*>).isNullOrEmpty()) {
            Text(
                stringResource(R.string.crm_property_required, field.name),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}

@Composable
private fun ReadOnlyDisplay(label: String, value: String) {
    Column {
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(4.dp))
        // A blank value is shown as "—" so the row never collapses to just a label.
        Text(value.ifBlank { "—" }, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun ChecklistEditor(
    label: String,
    json: String,
    isReadonly: Boolean,
    onValueChange: (String) -> Unit
) {
    val gson = remember { Gson() }
    // Parsing runs again only when the JSON text changes. Blank or malformed JSON gives an empty
    // list, and the next edit then writes a fresh list over the stored text.
    val items = remember(json) {
        try {
            if (json.isBlank()) emptyList()
            else gson.fromJson<List<ChecklistItem>>(json, object : TypeToken<List<ChecklistItem>>() {}.type)
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Every change serializes the whole list and sends it upward; nothing is kept locally, so the
    // screen reflects an edit only once the caller passes the new JSON back.
    fun updateItems(updated: List<ChecklistItem>) {
        onValueChange(gson.toJson(updated))
    }

    Column {
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(4.dp))
        items.forEachIndexed { index, item ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = item.checked,
                    onCheckedChange = { checked ->
                        if (!isReadonly) {
                            // Each edit copies the parsed list and replaces only the item at its
                            // index, so the other items keep their text and checked state.
                            val updated = items.toMutableList()
                            updated[index] = item.copy(checked = checked)
                            updateItems(updated)
                        }
                    },
                    enabled = !isReadonly
                )
                OutlinedTextField(
                    value = item.text,
                    onValueChange = { text ->
                        if (!isReadonly) {
                            val updated = items.toMutableList()
                            updated[index] = item.copy(text = text)
                            updateItems(updated)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    readOnly = isReadonly,
                    singleLine = true
                )
                // In read-only mode the row keeps its checkbox and text, disabled or read-only,
                // but loses the delete button.
                if (!isReadonly) {
                    IconButton(onClick = {
                        val updated = items.toMutableList()
                        updated.removeAt(index)
                        updateItems(updated)
                    }, modifier = Modifier.size(32.dp)) {
                        Icon(painterResource(R.drawable.ic_ds_plus), "Remove", modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
        if (!isReadonly) {
            // Adding appends an empty, unchecked item at the end, which is then saved straight
            // away as part of the JSON.
            TextButton(onClick = {
                updateItems(items + ChecklistItem("", false))
            }) {
                Text(stringResource(R.string.crm_add_item))
            }
        }
    }
}

/** Maps the preferred week-start day (0 = Sunday, 1 = Monday, 6 = Saturday) to a
 *  `java.util.Locale` whose default first day of week matches. Used to rebuild the
 *  DatePicker's localized resources for the duration of the picker's composition. */
private fun localeForWeekStart(weekStartsOn: Int): Locale = when (weekStartsOn) {
    0 -> Locale.US     // Sunday
    1 -> Locale("en", "GB") // Monday
    6 -> Locale("ar", "SA") // Saturday
    else -> Locale.getDefault()
}
