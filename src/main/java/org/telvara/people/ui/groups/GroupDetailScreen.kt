/*
 * Draws one group's detail screen from GroupDetailViewModel's state: a top bar, a lazy list with
 * items for the group's name, description and member count plus one row per member, and dialogs
 * for editing, adding, deleting and removing. The screen only reads state and forwards clicks.
 * Each dialog is shown while its state field is set, and the view model clears those fields on
 * cancel or confirm. Member rows are built by small function classes that turn a list index into a
 * member, its key and its row, and the move back after a delete arrives through the view model's
 * event flow.
 */
package org.telvara.people.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.NotificationBell
import org.telvara.people.R
import org.telvara.people.model.GroupMember

/** A group: its name, description and members; add and remove members, delete the group. */
@Composable
internal fun GroupDetailScreen(
    onBack: () -> Unit,
    onOpenNotifications: () -> Unit,
    viewModel: GroupDetailViewModel = hiltViewModel(),
) {
    // Kept as a State holder rather than unwrapped, so the top bar can read the current value
    // itself when it recomposes.
    val uiState = viewModel.uiState.collectAsState()
    // The overflow menu's open flag lives here and survives recomposition through remember. It is
    // handed to the top bar, which sets and clears it.
    val overflowOpen = remember { mutableStateOf(false) }
    // Keyed on the view model, so collection starts once and restarts only if a different view
    // model is supplied. It stops when the screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.events.collect(GroupDetailEventCollector(onBack)) }
    val state = uiState.value
    // The top bar receives the State holder and the menu flag rather than plain values.
    Scaffold(topBar = { GroupDetailTopBar(uiState, onBack, onOpenNotifications, viewModel, overflowOpen).invoke() }) { padding ->
        val group = state.group
        // Without a group the list is skipped. An error shows a retry that calls load, and with no
        // error yet, for example during the first load, the body stays empty.
        if (group == null) {
            state.error?.let { ErrorState(it.userMessage(), viewModel::load) }
            return@Scaffold
        }
        val members = state.members
        // Built from this composition's members list, so the row indexes match the item count
        // passed to items below.
        val content = GroupDetailItemsContent(members, viewModel)
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item { with(GroupDetailNameItem(group, viewModel)) { invoke() } }
            item { with(GroupDetailDescriptionItem(group, viewModel)) { invoke() } }
            item { with(GroupDetailMembersCountItem(state)) { invoke() } }
            // An empty-members item stands in for the rows, and with zero members items(0) adds
            // nothing.
            if (members.isEmpty()) item { with(GroupDetailEmptyMembersItem(viewModel)) { invoke() } }
            // Keys combine type and id, so a user and a group that share an id stay distinct: user
            // 42 becomes "user:42" and group 42 becomes "group:42".
            items(members.size, key = GroupDetailItemsKey({ "${it.type}:${it.id}" }, members), contentType = GroupDetailItemsContentType(GroupDetailItemsKeyDefault, members)) {
                content(this, it)
            }
        }
    }
    // The edit dialog is open while editing names a field. The text is remembered per field, so
    // switching from name to description starts again from the group's current description, and
    // any field other than "name" is treated as the description. Save is disabled for a blank
    // name, which matches saveEdit's own check.
    state.editing?.let { field ->
        var value by remember(field) { mutableStateOf(if (field == "name") state.group?.name.orEmpty() else state.group?.description.orEmpty()) }
        AlertDialog(
            onDismissRequest = viewModel::closeDialogs,
            title = { Text(stringResource(R.string.people_group_edit)) },
            text = {
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    label = { Text(stringResource(if (field == "name") R.string.people_group_name else R.string.people_group_description)) },
                )
            },
            confirmButton = { Button(onClick = { viewModel.saveEdit(value) }, enabled = field != "name" || value.isNotBlank()) { Text(stringResource(R.string.people_common_save)) } },
            dismissButton = { TextButton(onClick = viewModel::closeDialogs) { Text(stringResource(R.string.people_common_cancel)) } },
        )
    }
    // Picking a candidate adds it at once, so the dialog has no confirm button. The list is capped
    // at 360dp tall and scrolls beyond that, and it is empty while candidates are still loading.
    if (state.showAdd) {
        AlertDialog(
            onDismissRequest = viewModel::closeDialogs,
            title = { Text(stringResource(R.string.people_member_add)) },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Rows are addressed by index without keys, reading this composition's
                    // candidates list.
                    items(state.candidates.size) { index ->
                        val candidate = state.candidates[index]
                        ListItem(
                            headlineContent = { Text(candidate.name) },
                            supportingContent = { Text(memberType(candidate)) },
                            modifier = Modifier.clickable { viewModel.addMember(candidate) },
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = viewModel::closeDialogs) { Text(stringResource(R.string.people_common_cancel)) } },
        )
    }
    // Confirming only calls confirmDelete. Leaving the screen waits for the NavigateBack event,
    // which is sent only after a successful delete.
    if (state.confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.people_group_delete),
            message = stringResource(R.string.people_group_delete_confirm),
            confirmLabel = stringResource(R.string.people_common_delete),
            onConfirm = viewModel::confirmDelete,
            onDismiss = viewModel::closeDialogs,
            destructive = true,
        )
    }
    // Shown while a member is marked for removal. The member's name fills the message, and both
    // buttons go through the view model, which clears removeTarget.
    state.removeTarget?.let { member ->
        ConfirmDialog(
            title = stringResource(R.string.people_member_remove_title),
            message = stringResource(R.string.people_member_remove_with_name, member.name),
            confirmLabel = stringResource(R.string.people_member_remove),
            onConfirm = viewModel::confirmRemoveMember,
            onDismiss = viewModel::closeDialogs,
            destructive = true,
        )
    }
}

/**
 * Any type other than "group" is labelled as a user.
 */
@Composable
private fun memberType(member: GroupMember) =
    stringResource(if (member.type == "group") R.string.people_member_type_group else R.string.people_member_type_user)

/**
 * The whole row is the edit target. A placeholder value is drawn in onSurfaceVariant; otherwise
 * Unspecified lets the text take its usual color.
 */
@Composable
internal fun EditableRow(label: String, value: String, isPlaceholder: Boolean = false, onEdit: () -> Unit) {
    ListItem(
        overlineContent = { Text(label) },
        headlineContent = { Text(value, color = if (isPlaceholder) androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant else androidx.compose.ui.graphics.Color.Unspecified) },
        modifier = Modifier.clickable(onClick = onEdit),
    )
}

/**
 * Read-only counterpart of EditableRow, with the same label and value layout and no click.
 */
@Composable
internal fun FieldRow(label: String, value: String) {
    ListItem(overlineContent = { Text(label) }, headlineContent = { Text(value) })
}

/**
 * Only the trailing close button calls onRemove; tapping the rest of the row does nothing.
 */
@Composable
internal fun MemberRow(member: GroupMember, onRemove: () -> Unit) {
    ListItem(
        headlineContent = { Text(member.name) },
        supportingContent = { Text(memberType(member)) },
        trailingContent = {
            IconButton(onClick = onRemove) { Icon(Icons.Default.Close, contentDescription = stringResource(R.string.people_member_remove)) }
        },
    )
}

/**
 * Collects the view model's events for the screen's LaunchedEffect and holds nothing but the back
 * callback.
 */
private class GroupDetailEventCollector(
    private val onBack: () -> Unit,
) : FlowCollector<GroupDetailViewModel.Event> {
    /**
     * Each NavigateBack emission calls onBack once; nothing is buffered or deduplicated here.
     */
    override suspend fun emit(value: GroupDetailViewModel.Event) {
        when (value) {
            GroupDetailViewModel.Event.NavigateBack -> onBack()
        }
    }
}

/**
 * Row content as a composable function object taking the lazy item scope and an index. The index
 * must fall within items.
 */
private class GroupDetailItemsContent(
    private val items: List<GroupMember>,
    private val viewModel: GroupDetailViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The member is read once and captured below, so the click acts on the member this row was
        // drawn for.
        val member = items[index]
        MemberRow(member) { viewModel.openRemoveConfirm(member) }
        // A divider follows every row, including the last one.
        HorizontalDivider()
    }
}

/**
 * Index-based adapter for the per-member content type; a null result is passed through unchanged.
 */
private class GroupDetailItemsContentType(
    private val contentType: (GroupMember) -> Any?,
    private val items: List<GroupMember>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

/**
 * Adapts a per-member key function to the index-based form a lazy list asks for. The index must be
 * within items, or the lookup throws.
 */
private class GroupDetailItemsKey(
    private val key: (GroupMember) -> Any,
    private val items: List<GroupMember>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

/**
 * Receives the State holder rather than a snapshot, so reading state.value inside the lambdas
 * below ties recomposition of the title and actions to state changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
private class GroupDetailTopBar(
    private val state: State<GroupDetailViewModel.UiState>,
    private val onBack: () -> Unit,
    private val onOpenNotifications: () -> Unit,
    private val viewModel: GroupDetailViewModel,
    private val overflowOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The title shows the generic group label until a group is present, and long names are cut
        // to one line.
        TopAppBar(
            title = {
                val name = state.value.group?.name
                Text(
                    text = name ?: stringResource(R.string.people_group_title),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips in right-to-left layouts.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                    )
                }
            },
            actions = {
                NotificationBell(onOpenNotifications)
                if (state.value.group != null) {
                    // Add and the overflow menu appear only once a group is present, so neither
                    // action can run without one.
                    IconButton(onClick = { viewModel.openAddDialog() }) {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                        )
                    }
                    // Overflow menu anchored to its button
                    Box {
                        // The open flag is owned by the caller; this button only sets it, and
                        // dismissing or picking an item clears it.
                        IconButton(onClick = { overflowOpen.value = true }) {
                            Icon(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = null,
                            )
                        }
                        DropdownMenu(
                            expanded = overflowOpen.value,
                            onDismissRequest = { overflowOpen.value = false },
                        ) {
                            // The menu is closed before the delete confirmation opens, so it does
                            // not stay expanded behind it.
                            DropdownMenuItem(
                                text = {
                                    Text(text = stringResource(R.string.people_group_delete))
                                },
                                onClick = {
                                    overflowOpen.value = false
                                    viewModel.openDeleteConfirm()
                                },
                                leadingIcon = {
                                    Icon(
                                        imageVector = Icons.Filled.Delete,
                                        contentDescription = null,
                                    )
                                },
                            )
                        }
                    }
                }
            },
        )
    }
}
