/*
 * Shows the user's message threads as a tappable list, where each row opens that thread's
 * conversation. MessagesInboxViewModel fetches the threads from the repository when it is created
 * and again whenever load is called. It publishes each step as an immutable MessagesInboxUiState
 * on a StateFlow. MessagesInboxScreen collects that flow and picks one of four views in a fixed
 * order, sending retries and taps back as calls, while only the view model writes the state.
 */
package org.telvara.market.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.model.MarketThread
import org.telvara.market.navigation.MarketApp
import org.telvara.market.repository.MarketRepository
import javax.inject.Inject

/**
 * Starts in the loading state, so the first frame shows the spinner before load has run. A failed
 * reload keeps the previous threads in the state while error is set.
 */
data class MessagesInboxUiState(val isLoading: Boolean = true, val threads: List<MarketThread> = emptyList(), val error: MochiError? = null)

/** The user's conversations, newest first. */
@HiltViewModel
class MessagesInboxViewModel @Inject constructor(
    private val repo: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    /**
     * Outside code sees only the read-only view below, so every change goes through update inside
     * this class.
     */
    private val _state = MutableStateFlow(MessagesInboxUiState())
    val state: StateFlow<MessagesInboxUiState> = _state.asStateFlow()

    /**
     * The first fetch starts at construction, so the screen never has to ask for it.
     */
    init {
        load()
    }

    /**
     * Each call starts a new coroutine in viewModelScope, which ends when the view model is
     * cleared. Calls are not deduplicated, so two quick retries run two fetches and whichever
     * finishes last writes the state.
     */
    fun load() {
        viewModelScope.launch {
            // Clearing error here is needed because the success branch below leaves error as it
            // was, and the screen checks error before threads.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                // Suspends until the repository answers, and anything it throws lands in the catch
                // below.
                val threads = repo.threads()
                _state.update { it.copy(isLoading = false, threads = threads) }
            } catch (e: Exception) {
                // Only the flag and the converted error change, so ErrorState can take a user
                // message from the error.
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}

/**
 * Needed because this version of TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesInboxScreen(navController: NavController, model: MessagesInboxViewModel = hiltViewModel()) {
    // Recomposes the screen each time the view model publishes a new state.
    val state by model.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.market_messages_inbox_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
    ) { padding ->
        when {
            // The order of this when sets precedence: loading hides everything, then error, then
            // the empty placeholder. The list shows only when no load runs and no error is set.
            state.isLoading -> LoadingState()
            // The !! is backed by the null check in the same branch, and a delegated property
            // can't be smart-cast. Retry calls load, which clears the error first.
            state.error != null -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
            state.threads.isEmpty() -> EmptyState(
                Icons.Default.Email,
                stringResource(R.string.market_messages_inbox_empty_title),
                stringResource(R.string.market_messages_inbox_empty_subtitle),
            )
            else -> LazyColumn(Modifier.padding(padding)) {
                // Keying by thread id lets Compose keep each row's state with its thread when the
                // list is reloaded or reordered.
                items(state.threads, key = { it.id }) { thread ->
                    Column(
                        Modifier.fillMaxWidth()
                            .clickable { navController.navigate(MarketApp.messageThread(thread.listing.toString(), thread.id.toString())) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        Text(thread.otherName, style = MaterialTheme.typography.titleSmall)
                        Text(thread.listingTitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // A blank last message leaves out the third line instead of drawing an
                        // empty one, and a long message is cut to one line with an ellipsis.
                        if (thread.last.isNotBlank()) Text(thread.last, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    HorizontalDivider(thickness = 0.5.dp)
                }
            }
        }
    }
}
