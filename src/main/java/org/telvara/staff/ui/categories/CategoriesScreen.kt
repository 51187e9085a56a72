/*
 * Manages the category list: sorted display, creating and editing through a dialog, and deleting
 * after confirmation. CategoriesViewModel has neither an events bus nor saved filters, and it
 * sorts what the repository returns by position. The Add button opens the edit dialog with a fresh
 * Category, and id 0 decides whether titles and labels say create or edit. The dialog edits a
 * local copy. Save and delete go through StaffListViewModel.act, which closes the dialog only on
 * success and then reloads the list.
 */
package org.telvara.staff.ui.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.staff.R
import org.telvara.staff.model.Category
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.StaffItem
import org.telvara.staff.ui.components.StaffListBody
import org.telvara.staff.ui.components.StaffListViewModel
import org.telvara.staff.ui.components.StaffScaffold
import javax.inject.Inject

/**
 * No bus and no handle, so the list reloads only through load, actions and retry.
 */
@HiltViewModel
class CategoriesViewModel @Inject constructor(
    private val repo: StaffRepository,
) : StaffListViewModel<Category>(null, "category", null) {
    init {
        load()
    }

    /**
     * sortedBy is stable, so categories with equal positions keep the order the server sent them
     * in.
     */
    override suspend fun fetch(filters: Map<String, String>, page: Int) = repo.categories().sortedBy { it.position }

    /** Creates [category] (id 0) or saves its edits. */
    fun save(category: Category, onDone: () -> Unit) = act(onDone) { repo.saveCategory(category) }

    /**
     * repo.act takes a string id, so the numeric id is converted here.
     */
    fun delete(category: Category, onDone: () -> Unit) = act(onDone) { repo.act("categories", category.id.toString(), "delete") }
}

@Composable
fun CategoriesScreen(onMenu: () -> Unit, model: CategoriesViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    var editing by remember { mutableStateOf<Category?>(null) }
    var deleting by remember { mutableStateOf<Category?>(null) }
    // The Add action puts a new Category into editing, and the dialog treats its id 0 as a create.
    StaffScaffold(
        stringResource(R.string.staff_categories_title),
        onMenu,
        actions = { IconButton(onClick = { editing = Category() }) { Icon(Icons.Default.Add, stringResource(R.string.staff_categories_add)) } },
    ) {
        StaffListBody(state, stringResource(R.string.staff_categories_empty), model::load) { c ->
            StaffItem(
                c.name,
                "${c.slug} · ${stringResource(if (c.active) R.string.staff_categories_status_active else R.string.staff_categories_status_inactive)}",
                stringResource(R.string.staff_categories_action_edit) to { editing = c },
                stringResource(R.string.staff_categories_action_delete) to { deleting = c },
            )
        }
    }
    // Edits go to this copy, so the list row does not change until a save succeeds, and cancelling
    // discards them.
    editing?.let { category ->
        var c by remember { mutableStateOf(category) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(stringResource(if (category.id == 0L) R.string.staff_categories_dialog_create_title else R.string.staff_categories_dialog_edit_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(c.name, { c = c.copy(name = it) }, label = { Text(stringResource(R.string.staff_categories_dialog_name)) })
                    OutlinedTextField(c.slug, { c = c.copy(slug = it) }, label = { Text(stringResource(R.string.staff_categories_dialog_slug)) })
                    // The field always shows c.position, so text that is not a number becomes 0.
                    // Clearing the field or typing "3x" both show "0".
                    OutlinedTextField(
                        c.position.toString(),
                        { c = c.copy(position = it.toIntOrNull() ?: 0) },
                        label = { Text(stringResource(R.string.staff_categories_dialog_position)) },
                    )
                    // The whole Row is not clickable, only the Checkbox toggles active.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(c.active, { c = c.copy(active = it) })
                        Text(stringResource(R.string.staff_categories_dialog_active))
                    }
                    // The dialog stays open on failure, so the action error is shown inside it,
                    // where it can be seen.
                    state.actionError?.let { Text(userMessage(it)) }
                }
            },
            confirmButton = {
                Button(onClick = { model.save(c) { editing = null } }, enabled = !state.submitting && c.name.isNotBlank()) {
                    // The label comes from the id of the original category, not the edited copy;
                    // both share the same id.
                    Text(stringResource(if (category.id == 0L) R.string.staff_categories_create else R.string.staff_categories_dialog_save))
                }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text(stringResource(R.string.staff_categories_dialog_cancel)) } },
        )
    }
    // ConfirmDialog gets no error. A failed delete leaves it open, and the error appears only
    // through the list body's actionError.
    deleting?.let { category ->
        ConfirmDialog(
            title = stringResource(R.string.staff_categories_delete_title),
            message = stringResource(R.string.staff_categories_delete_desc),
            confirmLabel = stringResource(R.string.staff_categories_delete_confirm),
            onConfirm = { model.delete(category) { deleting = null } },
            onDismiss = { deleting = null },
            destructive = true,
        )
    }
}
