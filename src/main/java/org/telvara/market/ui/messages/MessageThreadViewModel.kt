/*
 * Loads one message thread, keeps its messages and draft in a state flow, and sends errors and
 * appended messages through a buffered channel read as a flow. On creation it takes the thread id
 * from the navigation arguments, starting a thread for the listing when no numeric id is given,
 * then fetches the thread and records the viewer's identity. Sent messages are appended from the
 * server's reply, and socket messages go through ingestRemote, which drops those from the viewer
 * so they don't appear twice.
 */
package org.telvara.market.ui.messages

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.android.ws.GameWsEvent
import org.telvara.market.model.Message
import org.telvara.market.repository.MarketRepository
import javax.inject.Inject

/** A chat message of the thread's socket as a market message, or null for any other event. */
fun GameWsEvent.toMessage(threadId: Long): Message? =
    (this as? GameWsEvent.Message)?.let { Message(thread = threadId, sender = member, senderName = name, body = body, created = created) }

@HiltViewModel
class MessageThreadViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repo: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    private val _state = MutableStateFlow(MessageThreadUiState())
    val state: StateFlow<MessageThreadUiState> = _state.asStateFlow()

    /**
     * With a buffered channel, send doesn't suspend while nobody collects, up to the buffer size,
     * and receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<MessageThreadEvent>(Channel.BUFFERED)
    val events: Flow<MessageThreadEvent> = _events.receiveAsFlow()

    /**
     * Read once when the view model is built, as an empty string when there is none.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    /** The viewer's identity, as the server gives it with the thread. */
    var identity: String? = null
        private set

    init {
        // A missing or non-numeric listingId becomes 0.
        val listingId = savedStateHandle.get<String>("listingId")?.toLongOrNull() ?: 0
        val threadId = savedStateHandle.get<String>("threadId")
        viewModelScope.launch {
            try {
                // "new" starts (or finds) the viewer's thread with the listing's seller.
                val id = threadId?.toLongOrNull() ?: repo.startThread(listingId).id
                val response = repo.thread(id)
                // Set before the state update, so the recomposition that shows the messages
                // already sees it.
                identity = response.identity
                _state.update { it.copy(isLoading = false, thread = response.thread, listing = response.listing, messages = response.messages) }
            } catch (e: Exception) {
                val error = e.toMochiError()
                _state.update { it.copy(isLoading = false, error = error) }
                // The error is kept in state and also sent as an event for the snackbar.
                _events.send(MessageThreadEvent.Error(error))
            }
        }
    }

    fun updateDraft(draft: String) = _state.update { it.copy(draft = draft) }

    /** Sends the draft; a blank one is not sent. */
    fun sendMessage() {
        // The snapshot's draft is what gets sent, trimmed.
        val s = _state.value
        val thread = s.thread ?: return
        if (s.draft.isBlank() || s.isSending) return
        viewModelScope.launch {
            _state.update { it.copy(isSending = true) }
            try {
                val message = repo.send(thread.id, s.draft.trim())
                _state.update { it.copy(isSending = false, draft = "", messages = it.messages + message) }
                _events.send(MessageThreadEvent.Appended(message))
            } catch (e: Exception) {
                // The draft is left in place on failure so it can be sent again.
                _state.update { it.copy(isSending = false) }
                _events.send(MessageThreadEvent.Error(e.toMochiError()))
            }
        }
    }

    /** A message that came over the socket; the viewer's own were added when sent. */
    suspend fun ingestRemote(message: Message) {
        // Messages are matched to the viewer by sender identity only.
        if (message.sender == identity) return
        _state.update { it.copy(messages = it.messages + message) }
        _events.send(MessageThreadEvent.Appended(message))
    }
}
