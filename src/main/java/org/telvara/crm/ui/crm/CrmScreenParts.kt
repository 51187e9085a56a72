/*
 * Composables for the CRM screen read state through CrmViewModel's getters and send user actions
 * back through its methods. The view tabs and the content area both follow the active view id:
 * tapping a tab selects a view, and the content then switches between a board and a tree for it.
 * The create dialog works out which classes may be created where from a hierarchy map of class id
 * to parent class ids, and it offers parents among the loaded objects. The fixed icon and label
 * lambdas live in one object, so each is built once and shared.
 */
package org.telvara.crm.ui.crm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.R as CommonR
import org.telvara.crm.R
import org.telvara.crm.model.CrmClass
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.CrmView
import org.telvara.crm.ui.board.BoardView

@Composable
fun NavigationButton(onOpenDrawer: () -> Unit) = CrmContentNavIcon(onOpenDrawer).invoke()

/** A tab per view, by rank. */
@Composable
fun ViewTabs(details: CrmDetails?, viewModel: CrmViewModel) {
    // Tab order is decided here; views of equal rank keep the order the server gave them.
    val views = details?.views.orEmpty().sortedBy { it.rank }
    // With no views there is no tab row at all, and the content area falls back to the tree.
    if (views.isEmpty()) return
    // An active id that is null or names no view gives -1, which is coerced to 0, so the first tab
    // shows as selected.
    val selected = views.indexOfFirst { it.id == viewModel.uiState.value.activeViewId }.coerceAtLeast(0)
    ScrollableTabRow(selectedTabIndex = selected, edgePadding = 16.dp) {
        // Tapping a tab selects its view, which in the view model also clears the filters.
        views.forEachIndexed { index, view ->
            Tab(selected = index == selected, onClick = { viewModel.selectView(view.id) }, text = { CrmContentViewName(view).invoke() })
        }
    }
}

@Composable
fun ErrorBanner(error: MochiError, onDismiss: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the message take all the width the close button leaves, so a long
            // message wraps instead of pushing the button off.
            Text(error.userMessage(), color = MaterialTheme.colorScheme.onErrorContainer, modifier = Modifier.weight(1f))
            // The close icon is described with the common cancel string; tapping it only calls
            // onDismiss, and clearing the error is left to the caller.
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, stringResource(CommonR.string.common_cancel)) }
        }
    }
}

/** A spinner, centred in all the space it is given when [fillButton]. */
@Composable
fun LoadingIndicator(fillButton: Boolean) {
    // Without fillButton the box just wraps the spinner, and the caller's layout places it.
    Box(if (fillButton) Modifier.fillMaxSize() else Modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The active view's objects: a board for a board view, else a tree. */
@Composable
fun TreeView(viewModel: CrmViewModel) {
    val view = viewModel.getActiveView()
    // This is the view model's filtered list, so search, watched-only and filters apply to the
    // board and the tree alike.
    val objects = viewModel.filteredObjects
    // A null view (none chosen, or an id no longer among the views) and any view type other than
    // board both fall through to the tree.
    if (view?.viewtype == "board") {
        // A blank parent from the board becomes null, so the object is created at the top level.
        BoardView(
            objects = objects,
            view = view,
            viewModel = viewModel,
            onObjectClick = { viewModel.selectObject(it) },
            onCreateObject = { classId, parent, initial -> viewModel.createObject(classId, "", parent.ifBlank { null }, initial) },
        )
    } else {
        // The name is written in full because this composable has the same name as the tree
        // composable it shows.
        org.telvara.crm.ui.tree.TreeView(objects, view, viewModel, onObjectClick = { viewModel.selectObject(it) })
    }
}

/**
 * Creates an object: a class (those allowed under the parent, or at the top level, within the
 * active view's classes), a title, and a parent among objects of the class's parent classes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateObjectDialog(
    classes: List<CrmClass>,
    hierarchy: Map<String, List<String>>,
    objects: List<CrmObject>,
    createForParentId: String?,
    isCreating: Boolean,
    activeView: CrmView?,
    viewModel: CrmViewModel,
    onDismiss: () -> Unit,
    onConfirm: (classId: String, title: String, parentId: String?, initialValues: Map<String, String>) -> Unit,
) {
    // Null when no parent was asked for or the id is not among the loaded objects; the dialog then
    // offers top-level classes.
    val parent = objects.firstOrNull { it.id == createForParentId }
    // Blank parent entries are stripped first. With hierarchy {task: [project], project: [""]}, a
    // parent of class project allows only task, and no parent allows only project, since its list
    // is empty once stripped and the active view names no classes or names it.
    val allowed = classes.filter { c ->
        val parents = hierarchy[c.id].orEmpty().filter { it.isNotBlank() }
        if (parent != null) parent.objectClass in parents
        else ("" in parents || parents.isEmpty()) && (activeView?.classes.isNullOrEmpty() || c.id in activeView!!.classes)
    }
    // Starts at the first allowed class, or empty when none is allowed, which keeps Create
    // disabled. remember without keys computes this once, so later changes to allowed do not reset
    // it.
    var classId by remember { mutableStateOf(allowed.firstOrNull()?.id.orEmpty()) }
    var title by remember { mutableStateOf("") }
    val classExpanded = remember { mutableStateOf(false) }
    val parentExpanded = remember { mutableStateOf(false) }
    // Starts at the requested parent; the parent picker can change or clear it.
    val parentId = remember { mutableStateOf(createForParentId) }
    // Recomputed on each recomposition from the chosen class, so switching class changes which
    // objects can be parents: those whose class is one of the chosen class's parent classes.
    val candidates = objects.filter { it.objectClass in hierarchy[classId].orEmpty() }
    // Confirm trims the title and passes no initial values. It stays disabled while a create is
    // running, and until a class is chosen and the title has non-blank text.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.crm_create_fab)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The class field is read-only and only opens the menu; its text is the chosen
                // class's name, or empty if no class is chosen.
                ExposedDropdownMenuBox(expanded = classExpanded.value, onExpandedChange = { classExpanded.value = it }) {
                    OutlinedTextField(
                        value = classes.firstOrNull { it.id == classId }?.name.orEmpty(),
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = classExpanded.value) },
                        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                    )
                    // The menu lists only the allowed classes, though the field above looks the
                    // name up among all classes.
                    ExposedDropdownMenu(expanded = classExpanded.value, onDismissRequest = { classExpanded.value = false }) {
                        // Choosing a class clears the parent unless that parent's class is a
                        // parent class of the new one. With task under project, a project parent
                        // survives a switch to task but is cleared on a switch to project.
                        allowed.forEach { c ->
                            DropdownMenuItem(text = { Text(c.name) }, onClick = {
                                classId = c.id
                                if (objects.none { it.id == parentId.value && it.objectClass in hierarchy[c.id].orEmpty() }) parentId.value = null
                                classExpanded.value = false
                            })
                        }
                    }
                }
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text(stringResource(R.string.crm_object_title)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The parent picker is left out when no loaded object could be a parent of the
                // chosen class; the parent id then stays as it is.
                if (candidates.isNotEmpty()) {
                    ExposedDropdownMenuBox(expanded = parentExpanded.value, onExpandedChange = { parentExpanded.value = it }) {
                        // The label falls back to the none string when no parent is chosen or the
                        // chosen id is not among the candidates.
                        ParentDropdownMenuContent(
                            selectedParentLabel = candidates.firstOrNull { it.id == parentId.value }?.readable
                                ?: stringResource(R.string.crm_parent_none),
                            parentExpanded = parentExpanded,
                            selectedParentId = parentId,
                            parentCandidates = candidates,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(classId, title.trim(), parentId.value, emptyMap()) },
                enabled = !isCreating && classId.isNotBlank() && title.isNotBlank(),
            ) { Text(stringResource(R.string.crm_create)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(CommonR.string.common_cancel)) } },
    )
}

/** The top bar's and FAB's fixed icons and labels. */
internal object ComposableSingletonsCrmScreen {
    /**
     * Each lambda is held as a val of one object, so it is a single instance reused on every
     * recomposition.
     */
    val menuIcon: @Composable () -> Unit = { Icon(Icons.Default.Menu, stringResource(R.string.crm_list_title)) }
    val moreIcon: @Composable () -> Unit = { Icon(Icons.Default.MoreVert, stringResource(CommonR.string.common_more_options)) }
    val settingsText: @Composable () -> Unit = { Text(stringResource(R.string.crm_settings_menu)) }
    /**
     * The settings and design icons pass no content description; the matching text lambdas carry
     * the label.
     */
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, null) }
    val designText: @Composable () -> Unit = { Text(stringResource(R.string.crm_design_menu)) }
    val designIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, null) }
    val createIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, stringResource(R.string.crm_create_fab)) }
}
