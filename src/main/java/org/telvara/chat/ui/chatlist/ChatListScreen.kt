/*
 * Shows the user's chats in a scaffold whose top bar swaps its title for a search field, with a
 * search toggle, an overflow menu holding logout, and a button that starts a new chat. State runs
 * one way: the screen collects the view model's ui state, asks the view model for the filtered
 * chats, and sends search edits and toggles back to it. The list reloads on every resume. Small
 * function and class wrappers turn a chat into the no-argument actions its row runs.
 */
package org.telvara.chat.ui.chatlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.api.userMessage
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
    // Kept as a State rather than its value, so the helpers it is handed read the latest value
    // through it.
    val uiState = viewModel.uiState.collectAsState()
    // Whether the overflow menu is open; ChatListActions sets it when its button is pressed and
    // clears it on dismissal or logout.
    val showOverflow = remember { mutableStateOf(false) }
    // Loads on first showing and again each time the screen comes back into view.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (uiState.value.showSearch) {
                        // The field shows searchQuery from the state, so each typed character goes
                        // through the view model's updateSearchQuery before it appears.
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
        // Each click builds a fresh action with chatClickAction and runs it at once.
        val content = ChatListItemContent(chats, viewModel) { chatClickAction(it, onChatClick)() }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // An error shows as the first row, above any chats still listed.
            uiState.value.error?.let { error ->
                item { Text(userMessage(error), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            }
            // The empty message waits until loading is over and needs no error, so a load that is
            // still running or has failed doesn't claim there are no chats.
            if (chats.isEmpty() && !uiState.value.isLoading && uiState.value.error == null) item { EmptyChatListItem(uiState) }
            // The key lambda casts its argument to Chat and gives its id.
            items(chats.size, key = ChatListItemKey({ (it as Chat).id }, chats)) { index ->
                with(content) { invoke(index) }
            }
        }
    }
}

/**
 * Binds one chat to a callback, so running the action passes that chat.
 */
internal class ChatRowOpenAction(private val chat: Chat, private val onChatClick: (Chat) -> Unit) : () -> Unit {
    override fun invoke() = onChatClick(chat)
}

/**
 * Delegates invoke to deleteLeftChatAction, so running it asks the view model to delete the chat
 * by its id.
 */
internal class ChatRowSecondaryAction(viewModel: ChatListViewModel, chat: Chat) :
    () -> Unit by deleteLeftChatAction(viewModel, chat)

/** A chat of the list; one the user has left says so and can be deleted. */
@Composable
fun ChatRow(chat: Chat, serverUrl: String, onOpen: () -> Unit, onDelete: () -> Unit) {
    // A direct chat is named after the other member, whose avatar it shows.
    val other = chat.members.takeIf { it.size == 2 }?.firstOrNull { it.name == chat.name }
    /**
     * The avatar URL is null when no other member matched or serverUrl is blank; with members me
     * and Ana and name Ana, it points at Ana's avatar under serverUrl.
     */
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
                // Shown only for a chat the user has left, that is, when left is nonzero.
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.chat_settings_delete))
                }
            }
        } else null,
        modifier = Modifier.clickable(onClick = onOpen),
    )
}

/**
 * Hands the view model's updateSearchQuery to the field as its change callback.
 */
private fun searchQueryUpdater(
    viewModel: ChatListViewModel,
): (String) -> Unit = viewModel::updateSearchQuery

/**
 * Both the icon and its label follow showSearch: Close while search is open, Search otherwise;
 * each press calls toggleSearch.
 */
@Composable
private fun RowScope.ChatListActions(
    viewModel: ChatListViewModel,
    uiState: State<ChatListUiState>,
    showOverflow: MutableState<Boolean>,
    onLogout: () -> Unit,
) {
    IconButton(
        onClick = {
            viewModel.toggleSearch()
        },
    ) {
        Icon(
            imageVector = if (uiState.value.showSearch) {
                Icons.Filled.Close
            } else {
                Icons.Filled.Search
            },
            contentDescription = if (uiState.value.showSearch) {
                stringResource(R.string.chat_list_close_search)
            } else {
                stringResource(R.string.chat_list_search)
            },
        )
    }
    // The overflow menu is anchored to its button through the enclosing Box.
    Box {
        IconButton(
            onClick = { showOverflow.value = true },
        ) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = stringResource(R.string.chat_list_more),
            )
        }
        // Opened by the button above and closed either by dismissal or before logout runs.
        DropdownMenu(
            expanded = showOverflow.value,
            onDismissRequest = { showOverflow.value = false },
        ) {
            // The menu is closed before onLogout runs, so it doesn't stay open if the screen
            // remains shown.
            DropdownMenuItem(
                text = {
                    Text(stringResource(R.string.chat_list_logout))
                },
                onClick = {
                    showOverflow.value = false
                    onLogout()
                },
                leadingIcon = {
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                },
            )
        }
    }
}

/**
 * Prefers the fingerprint and falls back to the id only when the fingerprint is empty; fingerprint
 * "" with id "c1" opens "c1".
 */
private fun chatClickAction(
    chat: Chat,
    onChatClick: (String) -> Unit,
): () -> Unit = {
    onChatClick(chat.fingerprint.ifEmpty { chat.id })
}

/**
 * A query of only spaces counts as blank, so it gives the empty-list message rather than the
 * no-match one.
 */
@Composable
private fun LazyItemScope.EmptyChatListItem(uiState: State<ChatListUiState>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 64.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (uiState.value.searchQuery.isNotBlank()) {
                stringResource(R.string.chat_list_no_matching)
            } else {
                stringResource(R.string.chat_list_empty)
            },
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Deletes by the chat's id, not by its fingerprint.
 */
private fun deleteLeftChatAction(
    viewModel: ChatListViewModel,
    chat: Chat,
): () -> Unit = {
    viewModel.deleteLeftChat(chat.id)
}
