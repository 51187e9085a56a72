package org.telvara.words.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.GameChatInput
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.android.ui.components.GameChatPanel
import org.telvara.words.R
import org.telvara.words.model.GameMessage

// Chat area of the game detail screen: a title row, the message panel and the input field.
@Composable
private fun GameChatColumn(
    messages: List<GameMessage>,
    myMemberId: String,
    isPlayer: Boolean,
    onSendChat: (String) -> Unit,
) {
    // The mapping reruns only when messages changes by equality, so typing and other
    // recompositions reuse the mapped list.
    val chatMessages = remember(messages) {
        messages.map {
            GameChatMessage(it.id, it.game, it.member, it.name, it.body, it.type, it.event, it.created)
        }
    }

    // Draft text survives recomposition but not a configuration change, since plain remember is
    // not saved across it.
    var chatText by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = (12).dp, vertical = (8).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.words_detail_chat_title),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }

        // weight(1f) gives the panel all height left after the title row and input, which keeps
        // the input at the bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Waiting room, deletion and moderation are fixed off here, so the toggle and remove
            // handlers are left empty.
            GameChatPanel(
                messages = chatMessages,
                myMemberId = myMemberId,
                isPlayer = isPlayer,
                isWaitingRoom = false,
                gameDeleted = false,
                canModerate = false,
                onToggleWaitingRoom = {},
                onRemove = {},
                messageHeader = { msg, highlighted ->
                    {
                        // A null weight keeps the text style's default, so only highlighted
                        // messages get a bold name.
                        Text(
                            text = msg.name,
                            fontWeight = if (highlighted) FontWeight.Bold else null,
                        )
                    }
                },
                messageContent = { msg ->
                    {
                        Text(text = msg.body)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        GameChatInput(
            chatText = chatText,
            onChatTextChange = { chatText = it },
            onSend = {
                if (chatText.isNotBlank()) {
                    // Only non-blank text gets here; blank or whitespace-only input is not sent
                    // and stays in the field.
                    isSending = true
                    onSendChat(chatText)
                    chatText = ""
                    isSending = false
                }
            },
            isSending = isSending,
        )
    }
}
