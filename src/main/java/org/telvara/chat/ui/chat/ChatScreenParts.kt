/*
 * Holds small composables for the chat screen. They cover the new chat, logout and about headlines
 * with their icons, the empty placeholder, and the top bar's title, navigation and actions. They
 * also draw the message list's rows and the attachment chip controls in the composer. They read
 * ChatUiState and send taps back through lambdas or to ChatViewModel, and none keeps state of its
 * own.
 */
package org.telvara.chat.ui.chat

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.LoadMoreButton
import org.telvara.android.ui.components.NotificationBell
import org.telvara.chat.R
import org.telvara.chat.model.ChatMember

@Composable
fun NewChatHeadline() = Text(stringResource(R.string.chat_list_new))

@Composable
fun NewChatIcon() = Icon(Icons.Default.Add, contentDescription = null)

@Composable
fun LogoutHeadline() = Text(stringResource(R.string.chat_list_logout))

@Composable
fun LogoutIcon() = Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)

/**
 * The about title comes from the shared org.telvara.android resources, not from this module's R.
 */
@Composable
fun AboutHeadline() = Text(stringResource(org.telvara.android.R.string.about_title))

@Composable
fun AboutIcon() = Icon(Icons.Outlined.Info, contentDescription = null)

@Composable
fun PlaceholderTitle() = Text(stringResource(R.string.chat_list_title))

@Composable
fun DrawerNavigationIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The menu button reads out the chat list title as its description.
        Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.chat_list_title))
    }
}

@Composable
fun PlaceholderBody(modifier: Modifier) {
    // Takes whatever space modifier gives and centres a 48dp outline bubble in it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            Icons.Default.ChatBubbleOutline,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A direct chat shows the other member's avatar; a group its members under the name. */
@Composable
fun ChatTopBarTitle(avatarUrl: String?, otherMember: ChatMember?, uiState: ChatUiState, memberSubtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With no other member, no avatar is drawn and the 8dp gap is left out too, so the name
        // starts at the row's edge.
        if (otherMember != null) {
            EntityAvatar(name = otherMember.name, imageUrl = avatarUrl, entityId = otherMember.id)
            Spacer(Modifier.width(8.dp))
        }
        Column {
            Text(uiState.chat.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // An empty subtitle is omitted entirely, so a lone title line sits centred in the row.
            if (memberSubtitle.isNotEmpty()) {
                Text(
                    memberSubtitle,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun ChatTopBarNavigation(onOpenDrawer: () -> Unit) = DrawerNavigationIcon(onClick = onOpenDrawer)

@Composable
fun RowScope.ChatTopBarActions(onOpenNotifications: () -> Unit, onSettings: (String) -> Unit, uiState: ChatUiState) {
    NotificationBell(onClick = onOpenNotifications)
    // Settings get the fingerprint when the chat has one, else the id. Until the chat loads its id
    // is empty and the button stays disabled, so an empty key is never passed.
    IconButton(
        onClick = { onSettings(uiState.chat.fingerprint.ifEmpty { uiState.chat.id }) },
        enabled = uiState.chat.id.isNotEmpty(),
    ) {
        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.chat_settings_title))
    }
}

@Composable
fun LazyItemScope.ChatLoadMoreItem(model: ChatViewModel, uiState: ChatUiState) {
    // The button spins during any load, the first one included. ChatViewModel.loadMore itself
    // ignores taps while loading or when no older messages remain.
    LoadMoreButton(
        text = stringResource(R.string.chat_messages_load_more),
        isLoading = uiState.isLoading,
        onClick = model::loadMore,
    )
}

@Composable
fun DateHeaderItem(entry: MessageListEntry.DateHeader) = DateSeparator(millis = entry.created * 1000)

@Composable
fun MessageItemRow(entry: MessageListEntry.MessageItem, model: ChatViewModel, uiState: ChatUiState) {
    // A message counts as the user's own when its sender equals the identity from the chat reply.
    // Only more than two members make a group, so a two-member chat gets isGroup false.
    MessageBubble(
        message = entry.message,
        isOwn = entry.message.member == uiState.identity,
        isGroup = uiState.chat.members.size > 2,
        serverUrl = model.serverUrl,
        chatId = uiState.chat.id,
    )
}

@Composable
fun AttachmentChipLabel(uri: Uri) {
    Text(
        uri.lastPathSegment ?: stringResource(R.string.chat_attachment_label),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
fun MoveControls(index: Int, list: List<Uri>, uri: Uri, onMove: (Uri, Int) -> Unit) {
    Row {
        // Up is disabled on the first chip and down on the last, so onMove only receives moves
        // moveAttachment can apply. With three files, for example, index 2 allows only -1.
        IconButton(onClick = { onMove(uri, -1) }, enabled = index > 0, modifier = Modifier.size(24.dp)) {
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = stringResource(R.string.chat_attachment_move_up))
        }
        IconButton(onClick = { onMove(uri, 1) }, enabled = index < list.lastIndex, modifier = Modifier.size(24.dp)) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = stringResource(R.string.chat_attachment_move_down))
        }
    }
}

@Composable
fun AttachmentRemoveIcon() = Icon(Icons.Default.Close, contentDescription = stringResource(R.string.chat_attachment_remove))

@Composable
fun AttachIcon() = Icon(Icons.Default.AttachFile, contentDescription = stringResource(R.string.chat_message_attach))

@Composable
fun ComposerPlaceholder() = Text(stringResource(R.string.chat_message_placeholder))
