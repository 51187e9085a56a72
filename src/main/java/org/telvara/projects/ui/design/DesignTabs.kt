/*
 * Renders the design screens of a project: a list of classes, a class's fields and parents, a
 * field's type and options, the views list with its add, edit and delete dialogs, and a preview of
 * a view's columns. The composables receive ready-made lists from their caller. Only ViewsTab
 * writes back, through DesignViewModel.saveView and deleteView, and the view model then reloads
 * the design. ViewsTab also keeps local state for the two dialogs: a non-null editingView opens
 * the edit dialog, and a non-null deletingView opens the confirmation.
 */
package org.telvara.projects.ui.design

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.projects.R
import org.telvara.projects.model.FieldOption
import org.telvara.projects.model.ProjectClass
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectField
import org.telvara.projects.model.ProjectView

/**
 * Header placed as the first item of both detail screens: a back button beside the title.
 */
@Composable
private fun BackRow(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back)) }
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Each row passes its class id to onClassClick, with a divider after every row.
 */
@Composable
fun ClassesTab(classes: List<ProjectClass>, viewModel: DesignViewModel, onClassClick: (String) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(classes, key = { it.id }) { cls ->
            ListItem(headlineContent = { Text(cls.name) }, modifier = Modifier.clickable { onClassClick(cls.id) })
            HorizontalDivider()
        }
    }
}

/** A class's fields (open one to see its options) and the classes it may sit under. */
@Composable
fun ClassDetailScreen(
    projectClass: ProjectClass,
    fields: List<ProjectField>,
    hierarchy: List<String>,
    allClasses: List<ProjectClass>,
    viewModel: DesignViewModel,
    onBack: () -> Unit,
    onFieldClick: (String) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        item { BackRow(projectClass.name, onBack) }
        // Fields appear in ascending rank. They are keyed by id, so ids must be unique within the
        // list.
        items(fields.sortedBy { it.rank }, key = { it.id }) { field ->
            ListItem(
                headlineContent = { Text(field.name) },
                supportingContent = { Text(fieldTypeLabel(field.fieldtype)) },
                modifier = Modifier.clickable { onFieldClick(field.id) },
            )
        }
        // Each parent id is shown as its class name when found in allClasses, and as the raw id
        // otherwise. For example, ["a", "x"] where only "a" is named "Task" reads "Task, x".
        if (hierarchy.isNotEmpty()) {
            item {
                Text(
                    stringResource(R.string.projects_class_parents) + ": " +
                        hierarchy.joinToString { id -> allClasses.firstOrNull { it.id == id }?.name ?: id },
                    Modifier.padding(16.dp),
                )
            }
        }
    }
}

/**
 * Shows the field's type; only enumerated fields go on to list their options.
 */
@Composable
fun FieldDetailScreen(classId: String, field: ProjectField, options: List<FieldOption>, viewModel: DesignViewModel, onBack: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        item { BackRow(field.name, onBack) }
        item { Text(stringResource(R.string.projects_field_type) + ": " + fieldTypeLabel(field.fieldtype), Modifier.padding(16.dp)) }
        if (field.fieldtype == "enumerated") {
            item { Text(stringResource(R.string.projects_field_options), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleSmall) }
            // An enumerated field with no options shows a message in place of the list.
            if (options.isEmpty()) item { Text(stringResource(R.string.projects_field_no_options), Modifier.padding(16.dp)) }
            items(options.sortedBy { it.rank }, key = { it.id }) { option -> ListItem(headlineContent = { Text(option.name) }) }
        }
    }
}

/**
 * Maps a field type to its label. "text" and any type not named here fall back to the text label.
 */
@Composable
private fun fieldTypeLabel(type: String): String = when (type) {
    "number" -> stringResource(R.string.projects_field_type_number)
    "date" -> stringResource(R.string.projects_field_type_date)
    "enumerated" -> stringResource(R.string.projects_field_type_enumerated)
    "user" -> stringResource(R.string.projects_field_type_user)
    "checkbox" -> stringResource(R.string.projects_field_type_checkbox)
    "checklist" -> stringResource(R.string.projects_field_type_checklist)
    else -> stringResource(R.string.projects_field_type_text)
}

/** The views in rank order with a preview of the first; each can move, be edited or deleted; a new one can be added. */
@Composable
fun ViewsTab(views: List<ProjectView>, classes: List<ProjectClass>, fields: Map<String, List<ProjectField>>, viewModel: DesignViewModel) {
    // This one sorted list feeds the preview, the row keys, the content types and the row content.
    // They must share it so that an index means the same view everywhere.
    val sortedViews = views.sortedWith(ViewsTabRankComparatorOne())
    // The same field may appear under several classes; keeping the first entry per id means each
    // field is offered once.
    val allFields = fields.values.flatten().distinctBy { it.id }
    // A non-null value opens the edit dialog. A ProjectView with an empty id means a new view is
    // being added.
    val editingView = remember { mutableStateOf<ProjectView?>(null) }
    val deletingView = remember { mutableStateOf<ProjectView?>(null) }
    // Falls back to an empty ProjectDetails before the first load has finished.
    val details = viewModel.uiState.value.projectDetails ?: ProjectDetails()
    val rowContent = ViewsTabItemContent(sortedViews, allFields.map { it.name }, sortedViews, viewModel, editingView, deletingView)
    LazyColumn(Modifier.fillMaxSize()) {
        // The preview shows the first view in sorted order, or null when there are none, which
        // DesignPreview reports as having no view.
        item { ViewsTabPreviewItem(details, sortedViews.firstOrNull())(this) }
        items(sortedViews.size, key = ViewsTabItemKeyLambda({ _, view -> view.id }, sortedViews), contentType = ViewsTabItemTypeLambda(sortedViews)) {
            rowContent(this, it)
        }
        item {
            // Opening the dialog with an empty id is what marks it as an add rather than an edit.
            OutlinedButton(onClick = { editingView.value = ProjectView(id = "") }, modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.projects_views_add))
            }
        }
    }
    editingView.value?.let { view ->
        val name = remember(view) { mutableStateOf(view.name) }
        val viewtype = remember(view) { mutableStateOf(view.viewtype) }
        val columns = remember(view) { mutableStateOf(view.columns) }
        AlertDialog(
            onDismissRequest = { editingView.value = null },
            title = { Text(stringResource(if (view.id.isEmpty()) R.string.projects_views_add_dialog_title else R.string.projects_views_edit_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.projects_field_name)) }, singleLine = true)
                    SingleChoiceSegmentedButtonRow { ViewDialogViewTypeRow(viewtype)(this) }
                    Text(stringResource(R.string.projects_views_columns_field))
                    // Only enumerated fields can serve as columns. The chips are single-choice
                    // because tapping one replaces the single stored field id.
                    allFields.filter { it.fieldtype == "enumerated" }.forEach { field ->
                        androidx.compose.material3.FilterChip(columns.value == field.id, { columns.value = field.id }, { Text(field.name) })
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.saveView(view.id.ifEmpty { null }, name.value.trim(), viewtype.value, columns.value)
                    editingView.value = null
                }, enabled = name.value.isNotBlank()) { Text(stringResource(R.string.projects_settings_save)) }
            },
            dismissButton = { TextButton(onClick = { editingView.value = null }) { Text(stringResource(org.telvara.android.R.string.common_cancel)) } },
        )
    }
    // Deletion only happens after confirmation. Both confirming and dismissing clear the state,
    // which closes the dialog.
    deletingView.value?.let { view ->
        ConfirmDialog(
            title = stringResource(R.string.projects_views_delete_title),
            message = stringResource(R.string.projects_views_delete_message, view.name),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            onConfirm = {
                viewModel.deleteView(view.id)
                deletingView.value = null
            },
            onDismiss = { deletingView.value = null },
            destructive = true,
        )
    }
}

/**
 * One row of the views list. The move buttons are greyed out by the flags, and the type label
 * reads board only for "board"; every other viewtype is labelled as a list.
 */
@Composable
fun ViewRow(
    view: ProjectView,
    allFields: List<String>,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(view.name, style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(if (view.viewtype == "board") R.string.projects_views_type_board else R.string.projects_views_type_list),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        IconButton(onClick = onMoveUp, enabled = canMoveUp) { Icon(Icons.Default.ArrowUpward, stringResource(R.string.projects_views_move_up)) }
        IconButton(onClick = onMoveDown, enabled = canMoveDown) { Icon(Icons.Default.ArrowDownward, stringResource(R.string.projects_views_move_down)) }
        IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, stringResource(org.telvara.android.R.string.common_edit)) }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, stringResource(org.telvara.android.R.string.common_delete)) }
    }
}

/** A view's columns as they will look: one small card per option of its columns field. */
@Composable
fun DesignPreview(details: ProjectDetails, previewView: ProjectView?, modifier: Modifier = Modifier) {
    // Shows a view's columns as cards, or explains why there is nothing to show.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.projects_design_preview_label), style = MaterialTheme.typography.labelMedium)
        val columns = previewView?.columns.orEmpty()
        // Each value in details.options is looked up by the columns field id. The matches are
        // merged and duplicates removed by id, then sorted by rank, so an option listed under
        // several entries shows once.
        val options = details.options.values.flatMap { it[columns].orEmpty() }.distinctBy { it.id }.sortedBy { it.rank }
        when {
            previewView == null -> Text(stringResource(R.string.projects_design_preview_no_view))
            columns.isBlank() -> Text(stringResource(R.string.projects_design_preview_pick_columns))
            options.isEmpty() -> Text(stringResource(R.string.projects_design_preview_no_options))
            else -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Equal weights make all cards share the row's width evenly, whatever the number
                // of options.
                options.forEach { Card(Modifier.weight(1f)) { Text(it.name, Modifier.padding(8.dp), maxLines = 1) } }
            }
        }
    }
}
