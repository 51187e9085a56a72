/*
 * Checks that the chat panel and the chat input work together. A message typed and sent is
 * appended to a state list the test owns, and the panel renders it. The header lambda receives a
 * flag for messages whose member id matches myMemberId and marks those with "(me)". Because the
 * list and the draft are Compose state, the send callback alone drives the panel's recomposition.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class GameChatTest {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun sentMessageAppearsMarkedAsMine() {
        // The third argument, m2, differs from myMemberId m1, so this seed message's header is
        // plain "Bo".
        val messages = mutableStateListOf(GameChatMessage("1", "g", "m2", "Bo", "hello", "chat"))
        val draft = mutableStateOf("")
        compose.setContent {
            Column {
                // toList() hands the panel a snapshot, but reading the state list here still
                // recomposes this content when onSend appends to it.
                GameChatPanel(
                    messages = messages.toList(), myMemberId = "m1", isPlayer = true, isWaitingRoom = false,
                    gameDeleted = false, canModerate = false, onToggleWaitingRoom = {}, onRemove = {},
                    messageHeader = { msg, mine -> { Text(if (mine) "${msg.name} (me)" else msg.name) } },
                    messageContent = { msg -> { Text(msg.body) } },
                    modifier = Modifier.weight(1f),
                )
                // onSend reads draft.value before clearing it. The new message carries m1, which
                // matches myMemberId, so its header becomes "Al (me)".
                GameChatInput(draft.value, { draft.value = it }, onSend = {
                    messages += GameChatMessage("2", "g", "m1", "Al", draft.value, "chat")
                    draft.value = ""
                }, isSending = false)
            }
        }
        compose.onNodeWithText("Message").performTextInput("good game")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.onNodeWithText("good game").assertExists()
        compose.onNodeWithText("Al (me)").assertExists()
        compose.onNodeWithText("Bo").assertExists()
    }
}
