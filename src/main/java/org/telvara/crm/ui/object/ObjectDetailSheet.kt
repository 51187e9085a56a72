/*
 * Draws the bottom sheet for one CRM object and the sections it is built from: attachments, links
 * and the add-link sheet. The sheet asks ObjectDetailViewModel to load the object when opened,
 * then renders from its state flow; edits go back through the view model, which reloads and so
 * refreshes the sheet. Deleting asks for confirmation, and the caller hears of it through
 * onDeleted only after the server call succeeds. The links section and its add sheet read links
 * and sibling objects from the same view model state.
 */
package org.telvara.crm.ui.`object`

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.R as CommonR
import org.telvara.android.model.Attachment
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.crm.R
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmObject
import java.io.File

/** An object's sheet: its title, watch and delete, and the Properties, Comments and Activity tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObjectDetailSheet(
    crmId: String,
    objectId: String,
    crmDetails: CrmDetails,
    objectItem: CrmObject?,
    onDismiss: () -> Unit,
    onDeleted: () -> Unit,
    onSelectObject: (String) -> Unit,
    onCreateChild: (parentId: String) -> Unit,
    viewModel: ObjectDetailViewModel = hiltViewModel(),
) {
    // Keyed on crmId and objectId only, so a new objectItem for the same object does not trigger
    // another load.
    LaunchedEffect(crmId, objectId) { viewModel.load(crmId, objectId, objectItem) }
    val state by viewModel.uiState.collectAsState()
    var confirmDelete by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Until the view model holds this very object, the sheet stays empty rather than briefly
        // showing the one opened before; the return leaves only the sheet's content.
        val obj = state.obj?.takeIf { it.id == objectId } ?: return@ModalBottomSheet
        // The content takes at most 90% of the available height.
        Column(Modifier.fillMaxHeight(0.9f)) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(objectDisplayTitle(obj, crmDetails), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                IconButton(onClick = { viewModel.toggleWatch() }) {
                    Icon(
                        if (state.watching) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        stringResource(if (state.watching) R.string.crm_unwatch else R.string.crm_watch),
                    )
                }
                // Delete shows only when canWriteAccess accepts the access string the server
                // returned with the object.
                if (canWriteAccess(state.access)) {
                    IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Default.Delete, stringResource(CommonR.string.common_delete)) }
                }
            }
            // The order here is what selectTab and the when below rely on: 0 properties, 1
            // comments, 2 activity.
            val tabs = listOf(R.string.crm_tab_properties, R.string.crm_tab_comments, R.string.crm_tab_activity)
            ScrollableTabRow(selectedTabIndex = state.selectedTab, edgePadding = 16.dp) {
                tabs.forEachIndexed { index, label ->
                    Tab(selected = state.selectedTab == index, onClick = { viewModel.selectTab(index) }, text = { Text(stringResource(label)) })
                }
            }
            when (state.selectedTab) {
                // Attachments belong to the object, so its id and the type "object" are passed on
                // for naming uploaded files.
                0 -> PropertiesTab(
                    obj = obj,
                    crmDetails = crmDetails,
                    viewModel = viewModel,
                    onAddClick = { onCreateChild(obj.id) },
                    onLinkClick = onSelectObject,
                    attachmentsOwnerId = obj.id,
                    attachmentsOwnerType = "object",
                )
                1 -> CommentsTab(
                    comments = state.comments,
                    serverUrl = viewModel.serverUrl,
                    crmId = crmId,
                    onCreateComment = viewModel::createComment,
                    onUpdateComment = viewModel::updateComment,
                    onDeleteComment = viewModel::deleteComment,
                    onMentionSearch = viewModel::searchMentions,
                    avatarSubtitle = { c -> "${viewModel.serverUrl}/people/${c.author}/-/avatar".takeIf { c.author.isNotBlank() } },
                )
                else -> ActivityTab(state.activity, crmDetails)
            }
        }
    }
    // Drawn outside the sheet, so it shows while the sheet stays open behind it.
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.crm_object_delete),
            message = stringResource(R.string.crm_object_delete_message),
            confirmLabel = stringResource(CommonR.string.common_delete),
            onConfirm = { confirmDelete = false; viewModel.deleteObject(onDeleted) },
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}

/** The object's files: each opens its delete; the button picks a file to upload. */
@Composable
fun AttachmentsSection(
    attachments: List<Attachment>,
    ownerId: String,
    ownerType: String,
    onUpload: (File) -> Unit,
    onDelete: (Attachment) -> Unit,
) {
    val context = LocalContext.current
    // GetContent hands back a content URI, which is copied into a local file first, since onUpload
    // takes a File.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val input = uri?.let { context.contentResolver.openInputStream(it) } ?: return@rememberLauncherForActivityResult
        // Example: owner type "object", id "42" and last segment "report.pdf" give cache file
        // "object-42-report.pdf"; a URI with no last segment gives "object-42-file". The same
        // owner and name reuse, and overwrite, the same cache file.
        val file = File(context.cacheDir, "$ownerType-$ownerId-" + File(uri.lastPathSegment ?: "file").name)
        // Both streams are closed by use, even when the copy throws.
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        onUpload(file)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.crm_attachments), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        IconButton(onClick = { picker.launch("*/*") }) { Icon(Icons.Default.AttachFile, stringResource(R.string.crm_attach)) }
    }
    // An attachment without a name shows its id.
    attachments.forEach { attachment ->
        ListItem(
            headlineContent = { Text(attachment.name ?: attachment.id, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            trailingContent = {
                IconButton(onClick = { onDelete(attachment) }) { Icon(Icons.Default.Delete, stringResource(CommonR.string.common_delete)) }
            },
        )
    }
}

/** The object's links both ways; a link opens its object; the add button opens the link sheet. */
@Composable
fun LinksSection(obj: CrmObject, crmDetails: CrmDetails, viewModel: ObjectDetailViewModel, onLinkClick: (String) -> Unit) {
    // Reads links and sibling objects from the same view model state the sheet uses, so the list
    // refreshes after each reload; outgoing links are listed before incoming ones.
    val state by viewModel.uiState.collectAsState()
    // Local flag; AddLinkSheet clears it through its onDismiss.
    var adding by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.crm_links), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        TextButton(onClick = { adding = true }) { Text(stringResource(R.string.crm_link_add)) }
    }
    (state.links.outgoing + state.links.incoming).forEach { link ->
        ListItem(
            headlineContent = { Text(link.readable.ifBlank { link.target }) },
            supportingContent = { Text(link.linktype) },
            trailingContent = {
                IconButton(onClick = { viewModel.deleteLink(link.target) }) { Icon(Icons.Default.Close, stringResource(CommonR.string.common_delete)) }
            },
            modifier = Modifier.clickable { onLinkClick(link.target) },
        )
    }
    // The candidates are the CRM's objects loaded along with this one.
    if (adding) AddLinkSheet(obj, crmDetails, state.siblingObjects, viewModel) { adding = false }
}

/**
 * Lets the user type a link type and pick the target among the CRM's other objects.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddLinkSheet(obj: CrmObject, crmDetails: CrmDetails, objects: List<CrmObject>, viewModel: ObjectDetailViewModel, onDismiss: () -> Unit) {
    // Starts as "related", the same fallback AddLinkSheetItemClick uses for a blank type.
    val selectedType = remember { mutableStateOf("related") }
    // The object itself is left out so it cannot be linked to itself; each candidate carries its
    // title and its class name, empty when the class is not in crmDetails.
    val items = objects.filter { it.id != obj.id }.map { o ->
        o to (objectDisplayTitle(o, crmDetails) to crmDetails.classes.firstOrNull { it.id == o.objectClass }?.name.orEmpty())
    }
    // Built once per composition and invoked for each row by its index into items.
    val content = LinksTabAddLinkSheetItem(items, viewModel, onDismiss, selectedType)
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = selectedType.value,
                onValueChange = { selectedType.value = it },
                label = { Text(stringResource(R.string.crm_link_type)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            LazyColumn { itemsIndexed(items) { index, _ -> with(content) { invoke(index) } } }
            // An empty box used as spacing below the list.
            Box(Modifier.padding(8.dp))
        }
    }
}

/** Links the object to the picked [target] with the chosen type, and closes the sheet. */
fun AddLinkSheetItemClick(viewModel: ObjectDetailViewModel, target: CrmObject, onDismiss: () -> Unit, selectedType: MutableState<String>): () -> Unit = {
    viewModel.createLink(target.id, selectedType.value.trim().ifBlank { "related" })
    onDismiss()
}
