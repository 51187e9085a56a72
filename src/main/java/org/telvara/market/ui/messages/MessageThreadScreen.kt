/*
 * Renders a message thread from its view model's state, shows load and send errors as snackbars
 * from the view model's event flow, and passes live socket events on. The socket opens only when
 * the loaded thread has a non-empty key. Its events go to a handler built with the thread id and
 * the view model. The list scrolls to the newest message whenever the count changes. Draft edits
 * and send taps reach the view model through remembered callback objects.
 */
package org.telvara.market.ui.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ws.rememberGameWebSocket
import org.telvara.market.R
import org.telvara.market.model.Message

/** A listing's conversation: the messages, oldest first, and a field to write the next; replies arrive live. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageThreadScreen(navController: NavController, model: MessageThreadViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so the event flow is collected once for as long as the screen stays composed.
    LaunchedEffect(Unit) { model.events.collect(MessageThreadErrorCollector(snackbar)) }
    // The key is null until the thread loads, and an empty key becomes null too, so no socket is
    // opened in either case.
    val socket = rememberGameWebSocket(state.thread?.key?.takeIf { it.isNotEmpty() })
    // Keyed on the socket, so a new socket restarts collection with a handler built from the
    // thread id at that moment; a null socket skips collect and the effect ends.
    LaunchedEffect(socket) {
        val handler = MessageThreadWsHandler(state.thread?.id, model)
        socket?.events?.collect { handler(it) }
    }
    val listState = rememberLazyListState()
    // Runs after each change in count and is skipped when empty, where size - 1 would be -1.
    LaunchedEffect(state.messages.size) { if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.size - 1) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { MessageThreadTitle(state.thread?.otherName.orEmpty().ifBlank { state.listing.title }) },
                navigationIcon = { MessageThreadBackButton(navController) },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        if (state.isLoading) return@Scaffold Box(Modifier.padding(padding)) { LoadingState() }
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (state.listing.title.isNotBlank()) {
                Text(state.listing.title, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = MaterialTheme.typography.labelLarge)
            }
            // weight(1f) gives the list the leftover height, keeping the input row at the bottom.
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The viewer's identity is read from the view model's field rather than from
                // state.
                items(state.messages.size) { index -> MessageBubbleItem(state.messages, index, model.identity) }
            }
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = state.draft,
                    onValueChange = remember(model) { MessageThreadDraftUpdater(model) },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.market_messages_compose_placeholder)) },
                )
                // Enabled only with a non-blank draft and no send under way; sendMessage makes the
                // same checks itself.
                IconButton(onClick = remember(model) { MessageThreadSender(model) }, enabled = state.draft.isNotBlank() && !state.isSending) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.market_messages_send))
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.MessageBubbleItem(
    items: List<Message>,
    index: Int,
    mine: String?,
) {
    val message = items[index]
    // When mine is null, no sender counts as mine.
    Bubble(message, isMine = mine != null && message.sender == mine)
}

@Composable
private fun Bubble(message: Message, isMine: Boolean) {
    // The viewer's own messages align to the end and others to the start.
    Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp), contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(
            color = if (isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            shape = MaterialTheme.shapes.medium,
            modifier = Modifier.widthIn(max = 280.dp),
        ) {
            Column(Modifier.padding(10.dp)) {
                // The sender's name is shown only on other people's messages, and only when it
                // isn't blank.
                if (!isMine && message.senderName.isNotBlank()) Text(message.senderName, style = MaterialTheme.typography.labelSmall)
                Text(message.body)
            }
        }
    }
}
