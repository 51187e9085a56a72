/*
 * Shows one project object in a full-height modal bottom sheet driven by ObjectDetailViewModel. A
 * keyed effect starts the load, two long-lived collectors turn the view model's failure events
 * into toasts, and the body renders from the collected uiState. Until an object exists the sheet
 * shows only a spinner or an error. After that it shows a header, an editable title field, the
 * save status and four tabs, with the selected tab index held in the view model. Deletion passes
 * through a local confirm dialog that only reports back through onObjectDeleted.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.material3.ExperimentalMaterial3Api
import org.telvara.android.ui.components.ConfirmDialog
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.SaveStatusIndicator
import org.telvara.projects.R
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectObject

/**
 * projectDetails supplies the reference prefix, the class list, the per-class field lists and the
 * access level that are handed to the view model. initialObject is passed to the view model
 * together with the ids when loading starts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObjectDetailSheet(
    projectId: String,
    objectId: String,
    projectDetails: ProjectDetails,
    initialObject: ProjectObject? = null,
    onDismiss: () -> Unit,
    onObjectDeleted: () -> Unit,
    onViewDiff: (requestId: String, source: String, target: String, title: String) -> Unit,
    onNavigateToObject: (String) -> Unit = {},
    onAddChild: (parentObjectId: String) -> Unit = {},
    viewModel: ObjectDetailViewModel = hiltViewModel(),
) {
    // Skipping the partially expanded state makes the sheet open at full height rather than
    // stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Menu and dialog visibility are remembered locally rather than kept in the view model, so
    // they start false again whenever the sheet re-enters composition.
    var showMenu by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Keyed on both ids, so the load runs again when either one changes. A new initialObject or
    // projectDetails on its own does not restart it.
    LaunchedEffect(projectId, objectId) {
        viewModel.loadWithInitialObject(projectId, objectId, initialObject, projectDetails.project.access)
    }
    // The Unit key starts this collector once per composition of the sheet, and it is cancelled
    // when the sheet leaves. Each emission shows one short toast with a fixed message and ignores
    // what was emitted.
    LaunchedEffect(Unit) {
        viewModel.saveFailed.collect {
            Toast.makeText(context, context.getString(org.telvara.android.R.string.common_save_failed), Toast.LENGTH_SHORT).show()
        }
    }
    LaunchedEffect(Unit) {
        // Each failure code is turned into readable text by userMessage before it is toasted.
        viewModel.actionFailed.collect { code ->
            Toast.makeText(context, userMessage(code), Toast.LENGTH_SHORT).show()
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // The spinner replaces the content only while nothing is loaded yet. A later reload with
        // an object already present keeps showing that object.
        if (state.isLoading && state.obj == null) {
            Box(Modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.error != null && state.obj == null) {
            Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                Text(text = userMessage(state.error!!), color = MaterialTheme.colorScheme.error)
            }
        } else {
            // If loading has finished without an error and there is still no object, the sheet
            // body stays empty.
            val obj = state.obj ?: return@ModalBottomSheet
            val prefix = projectDetails.project.prefix
            // This is null when the object's class id is not among projectDetails.classes, and
            // then the header omits the class name.
            val pc = projectDetails.classes.firstOrNull { it.id == obj.objectClass }

            Column(modifier = Modifier.fillMaxSize()) {
                // Header row: ref number + class name + watch + overflow
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the reference and class name take all spare width, which
                    // pushes the watch and overflow buttons to the end.
                    Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // For example, prefix "ABC" and number 42 give "ABC-42", while a blank
                        // prefix gives "#42".
                        val ref = if (prefix.isNotBlank()) "$prefix-${obj.number}" else "#${obj.number}"
                        Text(text = ref, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                        if (pc != null) {
                            Spacer(Modifier.width(8.dp))
                            Text(text = pc.name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        }
                    }

                    // Watch toggle button
                    IconButton(onClick = { viewModel.toggleWatch() }) {
                        // The icon reflects the current watch state, and its content description
                        // names the action a tap would take, such as unwatch while watching.
                        if (state.watching) {
                            Icon(
                                imageVector = Icons.Filled.Visibility,
                                contentDescription = stringResource(R.string.projects_object_unwatch),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Default.VisibilityOff,
                                contentDescription = stringResource(R.string.projects_object_watch),
                            )
                        }
                    }

                    // Overflow menu with Delete
                    Box(contentAlignment = Alignment.TopStart) {
                        // Wrapping the button and menu in one Box anchors the dropdown to the
                        // button.
                        IconButton(onClick = { showMenu = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.projects_more))
                        }
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false },
                        ) {
                            // This item only closes the menu and opens the confirm dialog; it does
                            // not delete anything.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.projects_object_delete_title)) },
                                onClick = {
                                    showMenu = false
                                    showDeleteDialog = true
                                },
                            )
                        }
                    }
                }

                // Title field from class's title
                val classFields = projectDetails.fields[obj.objectClass]
                // The title field is the class field whose id equals the class's title id. If the
                // class has no field list or nothing matches, no title editor is shown.
                val titleField = classFields?.firstOrNull { it.id == pc?.title }
                if (titleField != null) {
                    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                        val fieldValue = obj.values[titleField.id]
                        // Whether the title can be edited comes from the access level the view
                        // model holds, not from projectDetails directly.
                        val write = canWriteAccess(state.access)
                        // The title editor gets an empty object list. Single values are saved
                        // through setValue and list values through setMultiValue, both under the
                        // title field's id.
                        FieldEditor(
                            field = titleField,
                            value = fieldValue,
                            allObjects = emptyList(),
                            canWrite = write,
                            people = state.people,
                            onSave = { v -> viewModel.setValue(titleField.id, v) },
                            onSaveList = { list -> viewModel.setMultiValue(titleField.id, list) },
                            onPreviewMarkdown = { text -> viewModel.previewMarkdown(text) },
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))

                // Save status indicator
                SaveStatusIndicator(
                    status = state.saveStatus,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                )

                // Tabs
                val tabs = listOf(
                    stringResource(R.string.projects_object_tab_properties),
                    stringResource(R.string.projects_object_tab_comments),
                    stringResource(R.string.projects_object_tab_activity),
                    stringResource(R.string.projects_object_tab_requests),
                )
                // The tab labels are built in index order 0 to 3, and the when block below uses
                // the same order, so the two must change together.
                ScrollableTabRow(selectedTabIndex = state.selectedTab, edgePadding = 16.dp) {
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = state.selectedTab == index,
                            onClick = { viewModel.selectTab(index) },
                            text = { Text(title) },
                        )
                    }
                }

                // A selectedTab outside 0..3 shows the tab row with no content beneath it.
                when (state.selectedTab) {
                    0 -> PropertiesTab(
                        obj = obj,
                        projectDetails = projectDetails,
                        vm = viewModel,
                        onAddChild = { onAddChild(obj.id) },
                        onNavigateToObject = onNavigateToObject,
                        projectId = projectId,
                        avatarBaseUrl = viewModel.serverUrl,
                    )
                    // Each comment's avatar URL is built from the server URL, the project id and
                    // the comment id. For project "p" and comment "c1" this gives serverUrl +
                    // "/projects/p/-/comment/c1/asset/avatar".
                    1 -> CommentsTab(
                        comments = state.comments,
                        serverUrl = viewModel.serverUrl,
                        projectId = projectId,
                        onCreateComment = viewModel::createComment,
                        onUpdateComment = viewModel::updateComment,
                        onDeleteComment = viewModel::deleteComment,
                        avatarUrl = { comment -> viewModel.serverUrl + "/projects/$projectId/-/comment/${comment.id}/asset/avatar" },
                    )
                    // Activity avatars use the same URL pattern as comments, with the activity
                    // entry's id under "/activity/".
                    2 -> ActivityTab(
                        activity = state.activity,
                        projectDetails = projectDetails,
                        avatarUrlBuilder = { entry -> "${viewModel.serverUrl}/projects/$projectId/-/activity/${entry.id}/asset/avatar" },
                    )
                    // onViewDiff is forwarded unchanged, so opening a diff is left to the caller.
                    3 -> RequestsTab(
                        requests = state.requests,
                        projectId = projectId,
                        vm = viewModel,
                        onViewDiff = onViewDiff,
                    )
                }
            }
        }
    }

    // The dialog is composed outside the sheet's content lambda. Confirming hides the dialog and
    // then calls onObjectDeleted, and the sheet itself neither deletes the object nor dismisses
    // itself.
    if (showDeleteDialog) {
        ConfirmDialog(
            title = stringResource(R.string.projects_object_delete_title),
            message = stringResource(R.string.projects_object_delete_message),
            confirmLabel = stringResource(org.telvara.android.R.string.common_delete),
            destructive = true,
            onConfirm = {
                showDeleteDialog = false
                onObjectDeleted()
            },
            onDismiss = { showDeleteDialog = false },
        )
    }
}
