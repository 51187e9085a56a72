package org.telvara.chat.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
    val uiState = viewModel.uiState.collectAsState()
    val nameDraft = remember(uiState.value.chat.name) { mutableStateOf(uiState.value.chat.name) }
    val showAddMember = remember { mutableStateOf(false) }
    val memberToRemove = remember { mutableStateOf<ChatMember?>(null) }
    val showLeaveDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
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
        val memberItem = ChatMemberItem(members, viewModel, uiState, memberToRemove)
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            uiState.value.error?.let { error ->
                item { Text(userMessage(error), color = MaterialTheme.colorScheme.error) }
            }
            if (uiState.value.chat.left == 0) item { RenameSectionItem(nameDraft, viewModel, uiState)(this) }
            item { with(ChatSettingsMembersHeader(viewModel, uiState, showAddMember)) { invoke() } }
            items(
                members.size,
                key = MemberKeyLookup({ it.id }, members),
                contentType = MemberContentTypeLookup(NullContentType, members),
            ) { index -> with(memberItem) { invoke(index) } }
            item { with(ChatSettingsActions(uiState, showLeaveDialog, showDeleteDialog)) { invoke() } }
        }
    }

    if (showAddMember.value) {
        val friends = uiState.value.friends
        val row = FriendRowItem(friends, { viewModel.addMember(it); showAddMember.value = false }, viewModel.getServerUrl())
        AlertDialog(
            onDismissRequest = { showAddMember.value = false },
            title = { Text(stringResource(R.string.chat_settings_add_member)) },
            text = {
                if (friends.isEmpty()) {
                    Text(stringResource(R.string.chat_settings_add_member_empty))
                } else {
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        items(friends.size, key = ItemKeyAt({ it.id }, friends), contentType = ItemContentTypeAt(NullItemKey(), friends)) {
                            row(this, it)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showAddMember.value = false }) {
                    Text(stringResource(org.telvara.android.R.string.common_cancel))
                }
            },
        )
    }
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

@Composable
fun MemberRow(member: ChatMember, isSelf: Boolean, canRemove: Boolean, serverUrl: String, onRemove: () -> Unit) {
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
                IconButton(onClick = onRemove) {
                    Icon(Icons.Default.PersonRemove, contentDescription = stringResource(R.string.chat_settings_remove_member))
                }
            }
        } else null,
    )
}
