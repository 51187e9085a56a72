/*
 * Shared pieces for game screens: a chat panel and its input box, and a header bar with stat chips
 * and stone dots. None of them holds game state. They draw what callers pass in and report taps
 * through callbacks, and callers supply each message's header and body as composables.
 * GameHeaderStat extends RowScope, so it belongs in the header's statsRow or actions slots.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.android.R

/** One line of a game's chat: a player's message, or a move or system event ([type], [event]). */
data class GameChatMessage(
    val id: String,
    val game: String,
    val member: String,
    val name: String,
    val body: String,
    val type: String,
    val event: String? = null,
    val created: Long = 0,
)

/**
 * Picks the fill of a GameHeaderStoneDot.
 */
enum class StoneColor { BLACK, WHITE }

/**
 * A game's chat, oldest first, kept scrolled to the newest. Each message is drawn by the caller's
 * [messageHeader] (told whether it is the viewer's own) and [messageContent]; moderators also get
 * the waiting-room lock and a remove button per message.
 */
@Composable
fun GameChatPanel(
    messages: List<GameChatMessage>,
    myMemberId: String,
    isPlayer: Boolean,
    isWaitingRoom: Boolean,
    gameDeleted: Boolean,
    canModerate: Boolean,
    onToggleWaitingRoom: () -> Unit,
    onRemove: (GameChatMessage) -> Unit,
    messageHeader: (GameChatMessage, Boolean) -> @Composable () -> Unit,
    messageContent: (GameChatMessage) -> @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // Keyed on the count, so it scrolls only when messages are added or removed. An edit that
    // keeps the count does not scroll, and scrollToItem jumps without animation.
    LaunchedEffect(messages.size) {
        // lastIndex is -1 for an empty list, hence the guard.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }
    Column(modifier) {
        // Moderation controls disappear once the game is deleted, both here and on each message.
        if (canModerate && !gameDeleted) {
            IconButton(onClick = onToggleWaitingRoom, modifier = Modifier.align(Alignment.End)) {
                // A closed lock while the waiting room is on, an open one otherwise; the button
                // has no content description.
                Icon(if (isWaitingRoom) Icons.Default.Lock else Icons.Default.LockOpen, contentDescription = null)
            }
        }
        // Shown above the list, which still takes the remaining height below it.
        if (messages.isEmpty()) {
            Text(
                stringResource(R.string.game_chat_empty),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyColumn(Modifier.weight(1f), state = listState, contentPadding = PaddingValues(8.dp)) {
            // Keys are message ids, so they must be unique within the list, and items keep their
            // place when new ones arrive.
            items(messages, key = { it.id }) { msg ->
                Row(verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
                        // A message counts as the viewer's own only when the viewer is a player,
                        // so a spectator with a matching member id is not marked. Both callbacks
                        // return composables that are called at once.
                        messageHeader(msg, isPlayer && msg.member == myMemberId)()
                        messageContent(msg)()
                    }
                    if (canModerate && !gameDeleted) {
                        IconButton(onClick = { onRemove(msg) }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * A single-line chat box whose text is owned by the caller; onSend is called only from the button.
 */
@Composable
fun GameChatInput(value: String, onValueChange: (String) -> Unit, onSend: () -> Unit, isSending: Boolean) {
    Row(
        Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text(stringResource(R.string.game_chat_input_placeholder)) },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        // The spinner replaces the send button, so nothing can be sent while isSending is true.
        if (isSending) {
            CircularProgressIndicator(Modifier.size(24.dp))
        } else {
            // Blank or whitespace-only text keeps the button disabled.
            IconButton(onClick = onSend, enabled = value.isNotBlank()) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.game_chat_send))
            }
        }
    }
}

/**
 * The bar above a board: title, status (marked when it is the viewer's turn; [myTurn] null shows
 * no turn), the opponent, a row of stats and the game's actions, and an optional banner below.
 */
@Composable
fun GameHeader(
    title: String,
    status: String,
    myTurn: Boolean?,
    statsRow: @Composable RowScope.() -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    opponentFingerprint: String? = null,
    opponentHandle: String? = null,
    banner: (@Composable () -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only true marks the turn; false and null both draw the status in the plain
                    // colour.
                    if (myTurn == true) {
                        Box(Modifier.size(8.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
                    }
                    Text(
                        status,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (myTurn == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = if (myTurn == true) FontWeight.SemiBold else null,
                    )
                    // The opponent shows only when a handle is given. The avatar colour follows
                    // the fingerprint and falls back to the handle when the fingerprint is null.
                    if (opponentHandle != null) {
                        EntityAvatar(name = opponentHandle, entityId = opponentFingerprint, size = 16.dp)
                        Text(opponentHandle, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // actions sit at the end of the title row, statsRow gets its own row beneath, and the
            // banner goes last.
            Row(verticalAlignment = Alignment.CenterVertically, content = actions)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, content = statsRow)
        banner?.invoke()
    }
}

/**
 * One stat chip in a [GameHeader]: an icon or label and a value, outlined when it is that
 * player's turn and bold for the viewer. [mobileOnly] stats are left out on wide screens.
 */
@Composable
fun RowScope.GameHeaderStat(
    label: String? = null,
    value: String? = null,
    icon: (@Composable () -> Unit)? = null,
    isTurn: Boolean = false,
    isYou: Boolean = false,
    mobileOnly: Boolean = false,
    contentDescription: String? = null,
) {
    // Width is read from the current configuration. At 600dp or more a mobileOnly chip draws
    // nothing, so a 411dp screen shows it and an 800dp screen hides it.
    if (mobileOnly && LocalConfiguration.current.screenWidthDp >= 600) return
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier
            .then(if (isTurn) Modifier.border(1.dp, MaterialTheme.colorScheme.primary, shape) else Modifier)
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.invoke()
        // Bold for the viewer applies to label and value alike.
        val weight = if (isYou) FontWeight.Bold else null
        label?.let { Text(it, style = MaterialTheme.typography.labelMedium, fontWeight = weight) }
        value?.let { Text(it, style = MaterialTheme.typography.labelMedium, fontWeight = weight) }
    }
}

@Composable
fun GameHeaderStoneDot(color: StoneColor) {
    // The grey border keeps a white stone visible on a light background and outlines a black one
    // on a dark background.
    Box(
        Modifier
            .size(12.dp)
            .background(if (color == StoneColor.BLACK) Color.Black else Color.White, CircleShape)
            .border(1.dp, Color.Gray, CircleShape),
    )
}
