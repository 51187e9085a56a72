package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import org.telvara.android.ui.components.GameChatInput

private class ChatSheetContent(
            private val viewModel: GoGameViewModel,
            private val draft: MutableState<String>,
            private val errSend: String,
            private val uiState: State<GoGameDetailUiState>,
        ) {
            @Composable
            operator fun invoke() {
                // Caps the sheet at 85% of the available height.
                Column(Modifier.fillMaxHeight(0.85f)) {
                    ChatHeader()
                    val state = uiState.value
                    // weight(1f) gives ChatBody the leftover height, keeping the input pinned
                    // below it.
                    ChatBody(
                        uiState = state,
                        onLoadMore = { viewModel.loadMoreMessages() },
                        onRetry = { viewModel.loadMessages() },
                        modifier = Modifier.weight(1f),
                    )
                    GameChatInput(
                        draft = draft.value,
                        onDraftChange = { draft.value = it },
                        onSend = {
                            val text = draft.value
                            if (text.isNotBlank()) {
                                // Reached only for non-blank text; whitespace-only drafts are
                                // neither sent nor cleared.
                                viewModel.sendChat(text, errSend)
                                draft.value = ""
                            }
                        },
                        isSending = uiState.value.isSendingMessage,
                    )
                }
            }
        }
