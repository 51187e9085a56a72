/*
 * Draws the properties tab of an object's detail screen and the editors it uses. PropertiesTab
 * reads the view model's state for access, people, links and the project's objects. It lists one
 * FieldEditor per field of the object's class, then the links section, the parent picker and, for
 * writers, an add-child button. Every edit goes back through the view model: values via setValue
 * or setMultiValue, the parent via updateParent, and markdown previews via previewMarkdown.
 * objectDisplayTitle supplies the name shown for objects in links, the parent line and the search
 * lists.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.HtmlContent
import org.telvara.projects.R
import org.telvara.projects.model.FieldOption
import org.telvara.projects.model.Link
import org.telvara.projects.model.Person
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectField
import org.telvara.projects.model.ProjectObject
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

/** The title of an object: its class's title field, else its readable id, else PREFIX-N. */
fun objectDisplayTitle(obj: ProjectObject, projectDetails: ProjectDetails): String {
    // A class with no title field, or an object whose class is not found, yields an empty field
    // id, which skips straight to the fallbacks.
    val titleField = projectDetails.classes.firstOrNull { it.id == obj.objectClass }?.title.orEmpty()
    // Example: with no title value and a blank readable id, prefix PRJ and number 12 give PRJ-12.
    return obj.stringValue(titleField).takeIf { titleField.isNotBlank() && it.isNotBlank() }
        ?: obj.readable.ifBlank { "${projectDetails.project.prefix}-${obj.number}" }
}

/** The class's fields other than the title, each with its editor, then the parent and an add-child button. */
@Composable
fun PropertiesTab(
    obj: ProjectObject,
    projectDetails: ProjectDetails,
    vm: ObjectDetailViewModel,
    onAddChild: () -> Unit,
    onNavigateToObject: (String) -> Unit,
    projectId: String,
    avatarBaseUrl: String,
) {
    // Collected here so the tab recomposes when access, people, links or the object list change.
    val state by vm.uiState.collectAsState()
    // Any access outside owner, design or write, including the empty default, makes every editor
    // read-only and hides the add buttons.
    val canWrite = canWriteAccess(state.access)
    val titleField = projectDetails.classes.firstOrNull { it.id == obj.objectClass }?.title
    // The title field is left out here, and the remaining fields follow their rank. A class with
    // no fields gives an empty list.
    val fields = projectDetails.fields[obj.objectClass].orEmpty().filter { it.id != titleField }.sortedBy { it.rank }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each editor gets the raw stored value and only that field's options, sorted by rank.
        fields.forEach { field ->
            FieldEditor(
                field = field,
                value = obj.values[field.id],
                allObjects = emptyList(),
                canWrite = canWrite,
                people = state.people,
                onSave = { vm.setValue(field.id, it) },
                onSaveList = { vm.setMultiValue(field.id, it) },
                onPreviewMarkdown = { vm.previewMarkdown(it) },
                options = projectDetails.options[obj.objectClass]?.get(field.id).orEmpty().sortedBy { it.rank },
            )
        }
        // siblingObjects is empty until the full load finishes, so link and parent names show raw
        // ids until then.
        LinksSection(state.links, state.siblingObjects, projectDetails, canWrite, vm, obj, onNavigateToObject)
        ParentPicker(obj, state.siblingObjects, projectDetails, canWrite, onSelect = { vm.updateParent(it) }, onOpen = onNavigateToObject)
        // This only calls onAddChild; nothing is created here.
        if (canWrite) {
            OutlinedButton(onClick = onAddChild) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text(stringResource(R.string.projects_create_object))
            }
        }
    }
}

/** The parent's title, opening it on tap; writers also get a searchable list of other objects. */
@Composable
private fun ParentPicker(
    obj: ProjectObject,
    candidates: List<ProjectObject>,
    projectDetails: ProjectDetails,
    canWrite: Boolean,
    onSelect: (String) -> Unit,
    onOpen: (String) -> Unit,
) {
    // expanded opens the menu; query filters it and is cleared only when a candidate is picked,
    // not on choosing none or dismissing.
    var expanded by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // If the parent is not among the loaded objects, its raw id is shown instead of a title.
    val parentTitle = candidates.firstOrNull { it.id == obj.parent }?.let { objectDisplayTitle(it, projectDetails) } ?: obj.parent
    Column {
        Text(stringResource(R.string.projects_parent_label), style = MaterialTheme.typography.labelMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank parent id means no parent, shown as plain text with nothing to open.
            if (obj.parent.isNotBlank()) {
                TextButton(onClick = { onOpen(obj.parent) }) { Text(parentTitle) }
            } else {
                Text(stringResource(R.string.projects_parent_none), Modifier.padding(end = 8.dp))
            }
            if (canWrite) {
                Box {
                    TextButton(onClick = { expanded = true }) { Text(stringResource(R.string.projects_tree_move_to_parent)) }
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            placeholder = { Text(stringResource(R.string.projects_parent_search_placeholder)) },
                            modifier = Modifier.padding(horizontal = 8.dp),
                        )
                        // Sends the empty id, which updateParent passes on as no parent.
                        DropdownMenuItem(text = { Text(stringResource(R.string.projects_parent_none)) }, onClick = {
                            onSelect("")
                            expanded = false
                        })
                        // The object itself is excluded. Matching is case-insensitive on the
                        // trimmed query, so an empty query lists every other object. Titles are
                        // recomputed for each candidate on every recomposition.
                        candidates.filter { it.id != obj.id && objectDisplayTitle(it, projectDetails).contains(query.trim(), true) }.forEach { c ->
                            DropdownMenuItem(text = { Text(objectDisplayTitle(c, projectDetails)) }, onClick = {
                                onSelect(c.id)
                                expanded = false
                                query = ""
                            })
                        }
                    }
                }
            }
        }
    }
}

/**
 * One field's editor by its type. Text and numbers save when the field loses focus or on Done;
 * enumerated, user and checkbox fields save on each choice. Without write access it shows the value.
 */
@Composable
fun FieldEditor(
    field: ProjectField,
    value: Any?,
    allObjects: List<ProjectObject>,
    canWrite: Boolean,
    people: List<Person>,
    onSave: (String) -> Unit,
    onSaveList: (List<String>) -> Unit,
    onPreviewMarkdown: suspend (String) -> String,
    options: List<FieldOption> = emptyList(),
) {
    // Flattens the stored value to the one string every editor starts from. Null becomes empty and
    // a list is joined by commas. A whole Double drops its fraction, so 3.0 shows as 3 while 2.5
    // stays 2.5.
    val current = when (value) {
        null -> ""
        is List<*> -> value.joinToString(",")
        is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }
    // Required fields use a formatted label resource with the field name as its argument.
    val label = if (field.required) stringResource(R.string.projects_property_required, field.name) else field.name
    when (field.fieldtype) {
        "enumerated", "user" -> {
            // User fields choose among the project's people and enumerated fields among the class
            // options; both become id and name pairs.
            val choices = if (field.fieldtype == "user") people.map { it.id to it.name } else options.map { it.id to it.name }
            // The joined value is split back into ids with blanks dropped, so an empty value
            // selects nothing.
            val selected = current.split(",").filter { it.isNotBlank() }
            Column {
                Text(label, style = MaterialTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    choices.forEach { (id, name) ->
                        FilterChip(
                            selected = id in selected,
                            enabled = canWrite,
                            onClick = {
                                when {
                                    // Multi-choice fields send the whole new list with the id
                                    // added or removed; for example, [a] plus a tap on b sends [a,
                                    // b]. Single-choice fields send the id, or the empty string
                                    // when the chosen chip is tapped again.
                                    field.multi -> onSaveList(if (id in selected) selected - id else selected + id)
                                    id in selected -> onSave("")
                                    else -> onSave(id)
                                }
                            },
                            label = { Text(name) },
                        )
                    }
                }
            }
        }
        "checkbox" -> Row(verticalAlignment = Alignment.CenterVertically) {
            // Either 1 or true counts as checked; changes always save as 1 or 0.
            Checkbox(checked = current == "1" || current == "true", onCheckedChange = { onSave(if (it) "1" else "0") }, enabled = canWrite)
            Text(label)
        }
        else -> {
            // Keyed on current, so a new value from the server replaces any local text.
            var text by remember(current) { mutableStateOf(current) }
            var preview by remember { mutableStateOf<String?>(null) }
            val scope = rememberCoroutineScope()
            // Saves only when the text differs from the stored value, so losing focus without an
            // edit sends nothing.
            val save = { if (text != current) onSave(text) }
            // Fields with rows up to 1 are single-line, with a Done key that saves. Taller fields
            // let Enter add lines and save only on losing focus. minLines never drops below 1.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(label) },
                readOnly = !canWrite,
                singleLine = field.rows <= 1,
                minLines = field.rows.coerceAtLeast(1),
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (field.fieldtype == "number") KeyboardType.Number else KeyboardType.Text,
                    imeAction = if (field.rows <= 1) ImeAction.Done else ImeAction.Default,
                ),
                keyboardActions = KeyboardActions(onDone = { save() }),
                modifier = Modifier.fillMaxWidth().testTag("field:${field.id}").onFocusChanged { if (!it.isFocused) save() },
            )
            // The preview renders the current text, not the saved value, and stays until the
            // button is pressed again. A failed preview shows the empty string that
            // previewMarkdown returns.
            if (field.fieldtype == "markdown") {
                TextButton(onClick = { scope.launch { preview = onPreviewMarkdown(text) } }) { Text(stringResource(R.string.projects_markdown_preview)) }
                preview?.let { HtmlContent(html = it) }
            }
        }
    }
}

/** The objects this one is linked with, each opening on tap, and for writers a sheet to add a link. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LinksSection(
    links: List<Link>,
    objects: List<ProjectObject>,
    projectDetails: ProjectDetails,
    canWrite: Boolean,
    vm: ObjectDetailViewModel,
    obj: ProjectObject,
    onOpen: (String) -> Unit,
) {
    // adding shows the bottom sheet for creating a link.
    var adding by remember { mutableStateOf(false) }
    // Known link types paired with their labels; relates is the sheet's starting choice.
    val types = listOf(
        "relates" to stringResource(R.string.projects_links_type_relates),
        "blocks" to stringResource(R.string.projects_links_type_blocks),
        "blocked_by" to stringResource(R.string.projects_links_type_blocked_by),
        "duplicates" to stringResource(R.string.projects_links_type_duplicates),
    )
    Column {
        Text(stringResource(R.string.projects_links_title), style = MaterialTheme.typography.labelMedium)
        if (links.isEmpty()) Text(stringResource(R.string.projects_links_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        links.forEach { link ->
            val target = objects.firstOrNull { it.id == link.target }
            TextButton(onClick = { onOpen(link.target) }) {
                // An unknown link type shows its raw name, and a target not among the loaded
                // objects shows its raw id.
                Text("${types.firstOrNull { it.first == link.linktype }?.second ?: link.linktype}: ${target?.let { objectDisplayTitle(it, projectDetails) } ?: link.target}")
            }
        }
        if (canWrite) TextButton(onClick = { adding = true }) { Text(stringResource(R.string.projects_links_add)) }
    }
    // The type and query below are remembered inside this branch, so they reset to relates and an
    // empty query each time the sheet opens.
    if (adding) {
        val selectedType = remember { mutableStateOf("relates") }
        var query by remember { mutableStateOf("") }
        // Same filter as the parent picker; each match is paired with its title and readable id.
        val items = objects.filter { it.id != obj.id && objectDisplayTitle(it, projectDetails).contains(query.trim(), true) }
            .map { it to (objectDisplayTitle(it, projectDetails) to it.readable) }
        // The returned row is invoked for each list index with the lazy item scope. It receives
        // the sheet's selectedType state and a callback that closes the sheet.
        val row = AddLinkSheetItem(items, vm, { adding = false }, selectedType)
        ModalBottomSheet(onDismissRequest = { adding = false }) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    types.forEach { (type, label) -> FilterChip(selectedType.value == type, { selectedType.value = type }, { Text(label) }) }
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.projects_links_search_placeholder)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Rows are addressed by index into items, which is recomputed as the query
                // changes.
                LazyColumn { items(items.size) { row(this, it) } }
            }
        }
    }
}
