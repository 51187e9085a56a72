/*
 * Shows one chat's settings from ChatSettingsViewModel: an error line, a rename section, the
 * members with an add button, and a leave or delete button. Dialogs cover adding, removing,
 * leaving and deleting. Local MutableState flags decide which dialog is open; each button only
 * raises a flag, and each confirm handler calls the view model and then lowers it. Small helper
 * classes hold the collected State, read it when composed, and render as an operator invoke on
 * LazyItemScope. Whether the chat's left flag is zero decides what can still be edited.
 */
package org.telvara.chat.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.chat.R
import org.telvara.chat.model.ChatMember

/** A chat's members and name; leave it, or delete it once left ([onDeleted] then). */
@Composable
fun ChatSettingsScreen(
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    viewModel: ChatSettingsViewModel = hiltViewModel(),
) {
    // Kept as a State rather than unwrapped with by, so the helper classes can read uiState.value
    // when they compose.
    val uiState = viewModel.uiState.collectAsState()
    // Keyed on the chat's name, so the draft resets whenever the server returns a new name, such
    // as after a rename.
    val nameDraft = remember(uiState.value.chat.name) { mutableStateOf(uiState.value.chat.name) }
    val showAddMember = remember { mutableStateOf(false) }
    val memberToRemove = remember { mutableStateOf<ChatMember?>(null) }
    val showLeaveDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Runs again each time isDeleted changes, and calls onDeleted only when the flag is true.
    LaunchedEffect(uiState.value.isDeleted) { if (uiState.value.isDeleted) onDeleted() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.chat_settings_title)) },
                navigationIcon = { ChatSettingsBackButton(onBack)() },
            )
        },
    ) { padding ->
        val members = uiState.value.chat.members
        // Built from this composition's member list; the key and content-type lookups use the same
        // list, so index i means the same member in all three.
        val memberItem = ChatMemberItem(members, viewModel, uiState, memberToRemove)
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            // Any error goes first, above every other row.
            uiState.value.error?.let { error ->
                item { Text(userMessage(error), color = MaterialTheme.colorScheme.error) }
            }
            // The rename section is left out once the chat has been left.
            if (uiState.value.chat.left == 0) item { RenameSectionItem(nameDraft, viewModel, uiState)(this) }
            // with puts the helper in scope, so its LazyItemScope extension can be called on the
            // item's receiver.
            item { with(ChatSettingsMembersHeader(viewModel, uiState, showAddMember)) { invoke() } }
            // Rows are addressed by index; each key is the member's id, and every row has the same
            // null content type.
            items(
                members.size,
                key = MemberKeyLookup({ it.id }, members),
                contentType = MemberContentTypeLookup(NullContentType, members),
            ) { index -> with(memberItem) { invoke(index) } }
            item { with(ChatSettingsActions(uiState, showLeaveDialog, showDeleteDialog)) { invoke() } }
        }
    }

    // The friends shown are whatever the state holds; the load started by the header button
    // replaces them when it finishes.
    if (showAddMember.value) {
        val friends = uiState.value.friends
        // Picking a friend starts the add and closes the dialog at once, without waiting for the
        // result.
        val row = FriendRowItem(friends, { viewModel.addMember(it); showAddMember.value = false }, viewModel.getServerUrl())
        AlertDialog(
            onDismissRequest = { showAddMember.value = false },
            title = { Text(stringResource(R.string.chat_settings_add_member)) },
            text = {
                if (friends.isEmpty()) {
                    Text(stringResource(R.string.chat_settings_add_member_empty))
                } else {
                    // Caps the list at 360 dp, so a long friend list scrolls inside the dialog.
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // The keys are friend ids, looked up by index in the same list the count
                        // comes from.
                        items(friends.size, key = ItemKeyAt({ it.id }, friends), contentType = ItemContentTypeAt(NullItemKey(), friends)) {
                            row(this, it)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showAddMember.value = false }) {
                    // The only button is Cancel, and it just closes the dialog.
                    Text(stringResource(org.telvara.android.R.string.common_cancel))
                }
            },
        )
    }
    // A non-null member both opens the dialog and names who will be removed; confirm and dismiss
    // both clear it.
    memberToRemove.value?.let { member ->
        ConfirmDialog(
            title = stringResource(R.string.chat_settings_remove_member_title),
            message = stringResource(R.string.chat_settings_remove_member_message, member.name),
            confirmLabel = stringResource(R.string.chat_settings_remove_member),
            onConfirm = {
                viewModel.removeMember(member.id)
                memberToRemove.value = null
            },
            onDismiss = { memberToRemove.value = null },
            destructive = true,
        )
    }
    // Leaving goes through the view model's save, so it is skipped while another change is saving.
    if (showLeaveDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.chat_settings_leave_title),
            message = stringResource(R.string.chat_settings_leave_message),
            confirmLabel = stringResource(R.string.chat_settings_leave),
            onConfirm = {
                viewModel.leave()
                showLeaveDialog.value = false
            },
            onDismiss = { showLeaveDialog.value = false },
        )
    }
    // Delete is the only confirm here that sets isDeleted, which leads to the onDeleted call
    // above.
    if (showDeleteDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.chat_settings_delete_title),
            message = stringResource(R.string.chat_settings_delete_message),
            confirmLabel = stringResource(R.string.chat_settings_delete),
            onConfirm = {
                viewModel.delete()
                showDeleteDialog.value = false
            },
            onDismiss = { showDeleteDialog.value = false },
            destructive = true,
        )
    }
}

/**
 * Marks the current identity with a you suffix, and shows a remove button only when canRemove is
 * true.
 */
@Composable
fun MemberRow(member: ChatMember, isSelf: Boolean, canRemove: Boolean, serverUrl: String, onRemove: () -> Unit) {
    // The avatar URL is the server URL followed by /people/<id>/-/avatar; with a blank server URL
    // it is null.
    ListItem(
        headlineContent = {
            Text(if (isSelf) "${member.name} (${stringResource(R.string.chat_members_you)})" else member.name)
        },
        leadingContent = {
            EntityAvatar(
                name = member.name,
                imageUrl = "$serverUrl/people/${member.id}/-/avatar".takeIf { serverUrl.isNotBlank() },
                entityId = member.id,
            )
        },
        trailingContent = if (canRemove) {
            {
                // onRemove comes from the caller; in this screen it only records the member for
                // the confirm dialog.
                IconButton(onClick = onRemove) {
                    Icon(Icons.Default.PersonRemove, contentDescription = stringResource(R.string.chat_settings_remove_member))
                }
            }
        } else null,
    )
}

/**
 * Renders one member row by index, reading the identity and left flag from the shared State when
 * composed.
 */
private class ChatMemberItem(
    private val items: List<ChatMember>,
    private val viewModel: ChatSettingsViewModel,
    private val uiState: State<ChatSettingsUiState>,
    private val memberToRemove: MutableState<ChatMember?>,
) {

    /**
     * An extension on LazyItemScope, so it can only be called inside a lazy item, as in
     * with(memberItem) { invoke(index) }.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the list lookup throws.
        val member = items[index]
        // The current identity is never removable, and after leaving nobody is; onRemove only
        // records the member.
        MemberRow(
            member = member,
            isSelf = member.id == uiState.value.identity,
            canRemove = uiState.value.chat.left == 0 && member.id != uiState.value.identity,
            serverUrl = viewModel.getServerUrl(),
            onRemove = { memberToRemove.value = member },
        )
    }
}

/**
 * Header row for the members section; the add-member button shows only while the chat's left flag
 * is zero.
 */
private class ChatSettingsMembersHeader(
    private val viewModel: ChatSettingsViewModel,
    private val uiState: State<ChatSettingsUiState>,
    private val showAddMember: MutableState<Boolean>,
) {

    /**
     * Reads the left flag on each composition, so the add button appears or vanishes with the
     * state.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) takes the spare width, pushing the button to the row's end despite Start
            // arrangement.
            Text(
                text = stringResource(R.string.chat_settings_members),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Members can only be added while the chat has not been left.
            if (uiState.value.chat.left == 0) {
                // Starts a friends load on every click, then raises the add-member flag.
                OutlinedButton(onClick = {
                    viewModel.loadFriends()
                    showAddMember.value = true
                }) {
                    Text(stringResource(R.string.chat_settings_add_member))
                }
            }
        }
    }
}

/**
 * Adapts a per-member key function to an index-based lookup over items.
 */
private class MemberKeyLookup(
    private val key: ((ChatMember) -> Any),
    private val items: List<ChatMember>,
) : (Int) -> Any {

    /**
     * An index outside items throws; the keys returned must be distinct, which the lazy list
     * requires.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Adapts a per-member content-type function to an index-based lookup over items.
 */
private class MemberContentTypeLookup(
    private val contentType: ((ChatMember) -> Any?),
    private val items: List<ChatMember>,
) : (Int) -> Any? {

    /**
     * With NullContentType, every index maps to null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Gives every member the same null content type, so all share one kind.
 */
private object NullContentType : (ChatMember) -> Any? {

    override fun invoke(member: ChatMember): Any? = null
}

/**
 * Renders exactly one of two buttons, chosen by the chat's left flag.
 */
private class ChatSettingsActions(
    private val uiState: State<ChatSettingsUiState>,
    private val showLeaveDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
) {

    /**
     * Both buttons only raise a dialog flag; leaving or deleting needs a confirmation step.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keeps 16 dp between the member list above and the action button.
        Spacer(modifier = Modifier.height(16.dp))
        // An active chat can be left; a chat already left can only be deleted.
        if (uiState.value.chat.left == 0) {
            // Only raises the flag; the leave dialog calls leave on confirm.
            OutlinedButton(
                onClick = { showLeaveDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.chat_settings_leave))
            }
        } else {
            // Error-container colours mark deletion as destructive, unlike the outlined leave
            // button.
            val errorContainer = MaterialTheme.colorScheme.errorContainer
            val onErrorContainer = MaterialTheme.colorScheme.onErrorContainer
            androidx.compose.material3.Button(
                onClick = { showDeleteDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = errorContainer,
                    contentColor = onErrorContainer,
                ),
            ) {
                Text(stringResource(R.string.chat_settings_delete))
            }
        }
    }
}
