/*
 * Renders the chat screen: a navigation drawer listing chats, with new-chat, logout and about
 * actions, around either a placeholder when no chat is chosen or the conversation for one chat.
 * The conversation reads a ChatViewModel's ui state and picks one of several layouts: loading, not
 * found, error, empty or message list. A composer bar sits below. Its draft text is held in
 * composition state, while pending attachments are held by the view model. Before the lazy list
 * draws the messages, they are flattened into date headers and message items. Sending passes the
 * draft to the view model and then clears it locally.
 */
package org.telvara.chat.ui.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.api.MochiError
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.model.resolveAttachmentUrl
import org.telvara.android.push.SystemNotifications
import org.telvara.android.ui.components.AboutDialog
import org.telvara.android.ui.components.AttachmentGallery
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.FeatureDrawerItem
import org.telvara.android.ui.components.FeatureListDrawer
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.android.ui.components.NotFoundState
import org.telvara.chat.R
import org.telvara.chat.model.ChatMessage
import org.telvara.chat.ui.chatlist.ChatListViewModel
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.TimeZone

/**
 * An empty chatId means no chat is selected. chatModel is a composable factory rather than a view
 * model, so a ChatViewModel is obtained only when the content branch below actually calls it.
 */
@Composable
fun ChatScreen(
    chatId: String,
    onSelectChat: (String) -> Unit,
    onNewChat: () -> Unit,
    onSettings: (String) -> Unit,
    onOpenNotifications: () -> Unit = {},
    onLogout: () -> Unit,
    model: ChatListViewModel = hiltViewModel(),
    chatModel: @Composable () -> ChatViewModel = { hiltViewModel() },
) {
    val context = LocalContext.current
    // With no chat chosen, the drawer starts open so the user can pick one. Any non-empty id
    // starts it closed.
    val initialState = if (chatId.isEmpty()) DrawerValue.Open else DrawerValue.Closed
    val drawerState = rememberDrawerState(initialValue = initialState)
    val scope = rememberCoroutineScope()
    val uiState by model.uiState.collectAsState()
    var showAbout by remember { mutableStateOf(false) }
    // The drawer's chats load on first showing and again each time the screen comes back into view; so does the chat.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.load() }

    // Keyed on chatId, so this reruns each time the shown chat changes. Only a non-blank id is
    // stored as last viewed for the "chat" feature and has its system notifications cancelled.
    LaunchedEffect(chatId) {
        if (chatId.isNotBlank()) {
            LastViewedStore.set(context, "chat", chatId)
            SystemNotifications.cancelFor(context, "chat", chatId)
        }
    }

    // Recomputed only when uiState.chats changes. The item id falls back to the chat's id when its
    // fingerprint is empty: fingerprint "" and id "abc" give "abc". Because onSelect compares this
    // id with chatId, picking the chat already shown only closes the drawer.
    val drawerItems = remember(uiState.chats) {
        model.filteredChats().map { chat ->
            FeatureDrawerItem(
                id = chat.fingerprint.ifEmpty { chat.id },
                label = chat.name,
                icon = Icons.Default.ChatBubbleOutline,
            )
        }
    }

    FeatureListDrawer(
        drawerState = drawerState,
        items = drawerItems,
        selectedId = chatId,
        onSelect = { item ->
            scope.launch { drawerState.close() }
            if (item.id != chatId) onSelectChat(item.id)
        },
        trailing = {
            ListItem(
                headlineContent = { NewChatHeadline() },
                leadingContent = { NewChatIcon() },
                modifier = Modifier.clickable {
                    // The close animation is launched and not awaited, so the callback on the next
                    // line runs at once while the drawer slides shut. The logout and about items
                    // below follow the same order.
                    scope.launch { drawerState.close() }
                    onNewChat()
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            ListItem(
                headlineContent = { LogoutHeadline() },
                leadingContent = { LogoutIcon() },
                modifier = Modifier.clickable {
                    scope.launch { drawerState.close() }
                    onLogout()
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            ListItem(
                headlineContent = { AboutHeadline() },
                leadingContent = { AboutIcon() },
                modifier = Modifier.clickable {
                    scope.launch { drawerState.close() }
                    // The flag is read after the drawer, so the dialog is drawn outside the
                    // drawer's content.
                    showAbout = true
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        },
        content = {
            if (chatId.isEmpty()) {
                ChatDrawerPlaceholder(onOpenDrawer = { scope.launch { drawerState.open() } })
            } else {
                // chatModel() is called only in this branch, so no chat view model is requested
                // while the placeholder is shown.
                ChatContent(
                    onOpenDrawer = { scope.launch { drawerState.open() } },
                    onSettings = onSettings,
                    onOpenNotifications = onOpenNotifications,
                    model = chatModel(),
                )
            }
        },
    )

    if (showAbout) {
        AboutDialog(onDismiss = { showAbout = false })
    }
}

/**
 * Shown when no chat id is set. Its top bar's navigation icon opens the drawer through the
 * caller's callback.
 */
@Composable
private fun ChatDrawerPlaceholder(onOpenDrawer: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { PlaceholderTitle() },
                navigationIcon = { DrawerNavigationIcon(onClick = onOpenDrawer) },
            )
        },
    ) { padding -> PlaceholderBody(Modifier.padding(padding)) }
}

/**
 * The model defaults to a Hilt view model when called on its own. ChatScreen passes the one from
 * its factory.
 */
@Composable
private fun ChatContent(
    onOpenDrawer: () -> Unit,
    onSettings: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    model: ChatViewModel = hiltViewModel(),
) {
    val uiState by model.uiState.collectAsState()
    // Reloads the open chat on resume, alongside the drawer's own reload in ChatScreen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.load() }
    // The draft lives only in this composition. The view model sees its text only when send is
    // pressed.
    var draft by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    val messageCount = uiState.messages.size
    // Keyed on the message count rather than the list itself. The scroll therefore reruns when
    // messages are added or removed, but not when existing ones change in place.
    LaunchedEffect(messageCount) {
        if (uiState.messages.isNotEmpty()) {
            listState.animateScrollToItem(uiState.messages.size - 1)
        }
    }

    // A chat counts as one-to-one when it has exactly two members. Then the other member is the
    // first whose id differs from the current identity. The avatar path is built from that
    // member's id, for example member "p1" gives the server URL followed by "/people/p1/-/avatar".
    // With a blank server URL, no avatar URL is built.
    Scaffold(
        topBar = {
            val isDm = uiState.chat.members.size == 2
            val currentId = uiState.identity
            val otherMember = if (isDm) uiState.chat.members.firstOrNull { it.id != currentId } else null
            val avatarUrl = otherMember?.let { member ->
                if (model.serverUrl.isNotBlank()) "${model.serverUrl}/people/${member.id}/-/avatar" else null
            }
            val you = stringResource(R.string.chat_members_you)
            val memberSubtitle = remember(uiState.chat.members, currentId, you) {
                // The subtitle is only built for chats of more than two members, and is empty
                // otherwise. The localized "you" string comes first if the identity is a member,
                // then the other members' names in list order. For members me, B and C this gives
                // "you, B, C".
                val members = uiState.chat.members
                if (members.size > 2) {
                    buildList {
                        if (members.any { it.id == currentId }) add(you)
                        addAll(members.filter { it.id != currentId }.map { it.name })
                    }.joinToString(", ")
                } else ""
            }
            TopAppBar(
                title = { ChatTopBarTitle(avatarUrl, otherMember, uiState, memberSubtitle) },
                navigationIcon = { ChatTopBarNavigation(onOpenDrawer) },
                actions = { ChatTopBarActions(onOpenNotifications, onSettings, uiState) },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters. Loading, not-found and error screens replace the list only
            // when there are no messages, so a refresh or failure with messages already loaded
            // keeps them visible. Not-found is tested before the general error case because it
            // also has a non-null error.
            when {
                uiState.isLoading && uiState.messages.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                uiState.error is MochiError.NotFoundError && uiState.messages.isEmpty() -> {
                    NotFoundState(
                        title = stringResource(R.string.chat_chat_not_found),
                        onBack = onOpenDrawer,
                    )
                }

                // The condition has just checked that error is non-null, which is what the !! on
                // it relies on.
                uiState.error != null && uiState.messages.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = userMessage(uiState.error!!),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }

                // weight(1f) gives the empty-state box only the height left after the composer, so
                // the composer stays on screen.
                uiState.messages.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.chat_messages_empty),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                else -> {
                    val messages = uiState.messages
                    // Grouping is redone only when the messages list instance changes, not on
                    // every recomposition.
                    val entries = remember(messages) { groupMessagesByDate(messages) }
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        state = listState,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
                    ) {
                        // Emitted before any entries, so the load-more row sits above the oldest
                        // message.
                        if (uiState.hasMore) {
                            item {
                                ChatLoadMoreItem(model = model, uiState = uiState)
                            }
                        }
                        entries.forEach { entry ->
                            when (entry) {
                                is MessageListEntry.DateHeader -> item(key = "date-${entry.dayKey}") {
                                    DateHeaderItem(entry)
                                }
                                is MessageListEntry.MessageItem -> item(key = entry.message.id) {
                                    MessageItemRow(entry, model, uiState)
                                }
                            }
                        }
                    }
                }
            }

            // Composer
            ComposerBar(
                value = draft,
                onValueChange = { draft = it },
                isSending = uiState.isSending,
                canSend = uiState.chat.id.isNotEmpty() && uiState.chat.left == 0,
                pendingAttachments = uiState.pendingAttachments,
                onAttach = { model.addAttachments(it) },
                onRemoveAttachment = { model.removeAttachment(it) },
                onMoveAttachment = { uri, delta -> model.moveAttachment(uri, delta) },
                onSend = {
                    model.sendMessage(draft)
                    draft = ""
                },
            )
        }
    }
}

/**
 * Own messages align to the end and use primaryContainer. Others align to the start and use
 * surfaceVariant. In group chats, another member's message gets a small avatar and name row above
 * the bubble. In one-to-one chats, the name goes inside the bubble instead. Own messages never
 * show a name.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    isOwn: Boolean,
    isGroup: Boolean,
    serverUrl: String,
    chatId: String,
) {
    val format = LocalFormat.current
    val bubbleAlignment = if (isOwn) Alignment.End else Alignment.Start

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = bubbleAlignment,
    ) {
        if (isGroup && !isOwn) {
            Row(
                modifier = Modifier.padding(start = 4.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar is fetched per message, through a path made from the chat id and the
                // message id rather than the member id.
                EntityAvatar(
                    name = message.name,
                    imageUrl = "$serverUrl/chat/$chatId/-/${message.id}/asset/avatar",
                    entityId = message.member,
                    size = 16.dp,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = message.name,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        val bubbleShape = RoundedCornerShape(16.dp)
        val containerColor = if (isOwn) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }

        Card(
            shape = bubbleShape,
            colors = CardDefaults.cardColors(containerColor = containerColor),
            modifier = Modifier.widthIn(max = 320.dp),
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                if (!isOwn && !isGroup) {
                    Text(
                        text = message.name,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.height(2.dp))
                }
                // Body and attachments are shown independently, so a message may have either or
                // both. The spacer before the gallery appears only when both are present.
                if (message.body.isNotEmpty()) {
                    Text(
                        text = message.body,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isOwn) {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                    )
                }

                if (message.attachments.isNotEmpty()) {
                    if (message.body.isNotEmpty()) {
                        Spacer(Modifier.height(6.dp))
                    }
                    // When an attachment has no url or thumbnailUrl of its own, a relative path is
                    // built from the chat and attachment ids. For example, a chat "c1" and
                    // attachment "a9" give "/chat/c1/-/attachments/a9" or that path plus
                    // "/thumbnail". The result is then passed to resolveAttachmentUrl with the
                    // server URL.
                    AttachmentGallery(
                        attachments = message.attachments,
                        urlFor = { att ->
                            val rel = att.url ?: "/chat/$chatId/-/attachments/${att.id}"
                            resolveAttachmentUrl(serverUrl, rel)
                        },
                        thumbnailFor = { att ->
                            val rel = att.thumbnailUrl ?: "/chat/$chatId/-/attachments/${att.id}/thumbnail"
                            resolveAttachmentUrl(serverUrl, rel)
                        },
                    )
                }

                Spacer(Modifier.height(4.dp))
                Text(
                    text = formatTimestamp(format, message.created),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Walks the messages in the given order and adds a header whenever a message's local calendar day
 * differs from the previous message's. The result is one header per run of same-day messages,
 * followed by those messages. An empty input gives an empty list.
 */
private fun groupMessagesByDate(messages: List<ChatMessage>): List<MessageListEntry> {
    val result = mutableListOf<MessageListEntry>()
    var lastDay: String? = null
    val tz = TimeZone.getDefault()
    for (msg in messages) {
        // created is in seconds and is multiplied by 1000 because Calendar works in milliseconds.
        // The device's default time zone decides which day a message falls on.
        val cal = Calendar.getInstance(tz).apply { timeInMillis = msg.created * 1000L }
        // Calendar.MONTH counts from 0, so the +1 turns index 0 into 1. No field is zero-padded,
        // so these keys are only compared for equality and never sorted.
        val day = "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-${cal.get(Calendar.DAY_OF_MONTH)}"
        if (day != lastDay) {
            // The header keeps the created seconds of the first message of that day, along with
            // its day key.
            result.add(MessageListEntry.DateHeader(day, msg.created))
            lastDay = day
        }
        result.add(MessageListEntry.MessageItem(msg))
    }
    return result
}

/**
 * Takes milliseconds and converts them to whole seconds before formatting, dropping any remainder.
 */
@Composable
fun DateSeparator(millis: Long) {
    val format = LocalFormat.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text = format.formatDate(millis / 1000),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Stateless apart from the picker launcher. The caller owns the draft text and the pending
 * attachment list and receives every change through the callbacks.
 */
@Composable
private fun ComposerBar(
    value: String,
    onValueChange: (String) -> Unit,
    isSending: Boolean,
    canSend: Boolean,
    pendingAttachments: List<Uri>,
    onAttach: (List<Uri>) -> Unit,
    onRemoveAttachment: (Uri) -> Unit,
    onMoveAttachment: (Uri, Int) -> Unit,
    onSend: () -> Unit,
) {
    // The picker can return several content URIs at once. They are handed on unchanged, and a
    // cancelled pick yields an empty list.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> onAttach(uris) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        if (pendingAttachments.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
            ) {
                // Clicking a chip removes that attachment. Move controls appear only when there
                // are at least two attachments, since a single one has nowhere to move.
                pendingAttachments.forEachIndexed { index, uri ->
                    AssistChip(
                        onClick = { onRemoveAttachment(uri) },
                        label = { AttachmentChipLabel(uri) },
                        leadingIcon = if (pendingAttachments.size > 1) {
                            { MoveControls(index, pendingAttachments, uri, onMoveAttachment) }
                        } else null,
                        trailingIcon = { AttachmentRemoveIcon() },
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = { picker.launch("*/*") },
                enabled = canSend,
            ) {
                AttachIcon()
            }
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                enabled = canSend,
                placeholder = { ComposerPlaceholder() },
                maxLines = 4,
            )
            Spacer(Modifier.width(8.dp))
            // Send needs a sendable chat, no send in progress, and either non-blank text or at
            // least one attachment. Blank text with one attachment enables it; "  " with no
            // attachments does not. While sending, a spinner replaces the icon.
            IconButton(
                onClick = onSend,
                enabled = canSend && !isSending && (value.isNotBlank() || pendingAttachments.isNotEmpty()),
            ) {
                if (isSending) {
                    CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                } else {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(R.string.chat_message_send),
                    )
                }
            }
        }
    }
}
