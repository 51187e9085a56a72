package org.telvara.chat.ui.chatlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.chat.R
import org.telvara.chat.model.Chat

/** All chats, searchable by name; [onChatClick] gets the chat's fingerprint, else its id. */
@Composable
fun ChatListScreen(
    onChatClick: (String) -> Unit,
    onNewChat: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ChatListViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val showOverflow = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (uiState.value.showSearch) {
                        TextField(
                            value = uiState.value.searchQuery,
                            onValueChange = searchQueryUpdater(viewModel),
                            placeholder = { Text(stringResource(R.string.chat_list_search_placeholder)) },
                            singleLine = true,
                        )
                    } else {
                        Text(stringResource(R.string.chat_list_title))
                    }
                },
                actions = { ChatListActions(viewModel, uiState, showOverflow, onLogout) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNewChat) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.chat_list_new))
            }
        },
    ) { padding ->
        val chats = remember(uiState.value) { viewModel.filteredChats() }
        val content = ChatListItemContent(chats, viewModel) { chatClickAction(it, onChatClick)() }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            if (chats.isEmpty() && !uiState.value.isLoading) item { EmptyChatListItem(uiState) }
            items(chats.size, key = ChatListItemKey({ (it as Chat).id }, chats)) { index ->
                with(content) { invoke(index) }
            }
        }
    }
}

internal class ChatRowOpenAction(private val chat: Chat, private val onChatClick: (Chat) -> Unit) : () -> Unit {
    override fun invoke() = onChatClick(chat)
}

internal class ChatRowSecondaryAction(viewModel: ChatListViewModel, chat: Chat) :
    () -> Unit by deleteLeftChatAction(viewModel, chat)

/** A chat of the list; one the user has left says so and can be deleted. */
@Composable
fun ChatRow(chat: Chat, serverUrl: String, onOpen: () -> Unit, onDelete: () -> Unit) {
    // A direct chat is named after the other member, whose avatar it shows.
    val other = chat.members.takeIf { it.size == 2 }?.firstOrNull { it.name == chat.name }
    ListItem(
        headlineContent = { Text(chat.name) },
        supportingContent = if (chat.left != 0) {
            { Text(stringResource(R.string.chat_list_left_chat)) }
        } else null,
        leadingContent = {
            EntityAvatar(
                name = chat.name,
                imageUrl = other?.let { "$serverUrl/people/${it.id}/-/avatar" }.takeIf { serverUrl.isNotBlank() },
                entityId = chat.id,
            )
        },
        trailingContent = if (chat.left != 0) {
            {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.chat_settings_delete))
                }
            }
        } else null,
        modifier = Modifier.clickable(onClick = onOpen),
    )
}
