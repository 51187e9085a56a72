package org.telvara.words.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.telvara.android.api.userMessage
import org.telvara.android.ws.GameWebSocketController
import org.telvara.android.ws.GameWsEvent
import org.telvara.android.ws.rememberGameWebSocket
import org.telvara.words.ui.detail.board.BlankTileDialog

private val GHOST_TILE_BG = Color(0xFFFBBF24)
private val GHOST_TILE_BORDER = Color(0xFFD97706)

@Composable
fun WordsGameDetailScreen(
    @Suppress("UNUSED_PARAMETER") gameId: String,
    onBack: () -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    @Suppress("UNUSED_PARAMETER") onOpenOptions: () -> Unit = {},
    model: WordsGameViewModel = hiltViewModel(),
) {
    val uiState by model.uiState.collectAsState()
    val game = uiState.game
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refetch whenever the screen comes back to RESUMED.
    LaunchedEffect(lifecycleOwner) {
        // Adding an observer replays lifecycle events up to the current state, so an already
        // resumed screen refreshes right away as well as on every later return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    // Refresh the word validation whenever the pending placement, exchange mode, board or language changes.
    LaunchedEffect(uiState.pendingPlacements, uiState.exchangeMode, uiState.game?.board, uiState.game?.language) {
        model.refreshWordValidation()
    }

    // Connect to the game's WebSocket.
    val key = game?.key
    // The key is null until the game has loaded; a new key gives a new controller.
    val controller: GameWebSocketController? = rememberGameWebSocket(key)

    // Collect WS events
    LaunchedEffect(controller) {
        // With a null controller nothing is collected. A new controller restarts this effect and
        // cancels the collection from the previous one.
        controller?.events?.collect { event ->
            when (event) {
                is GameWsEvent.MoveForwarded ->
                    model.applyIncomingMove(event.move, event.made ?: EMPTY_MADE, event.top, event.finished, event.skip)
                is GameWsEvent.GameEnded -> model.applyIncomingEnd(event.note, event.top)
                is GameWsEvent.RematchCreated ->
                    model.applyRematchCreated(event.note, event.rematchKey, fromWs = true, sentByUserId = event.userId)
                is GameWsEvent.GameDeleted -> model.applyGameDeleted()
                else -> Unit
            }
        }
    }

    // Once a rematch is created, leave the finished game.
    LaunchedEffect(uiState.createdRematchId) {
        // The effect also runs on first composition and whenever the id goes back to null, so only
        // a non-null id leaves the screen.
        if (uiState.createdRematchId != null) {
            // Consume first so the view model handles the rematch before the screen navigates
            // away.
            model.consumeRematch()
            onBack()
        }
    }

    // The game was deleted — leave the screen.
    LaunchedEffect(uiState.gameDeleted) {
        if (uiState.gameDeleted) onBack()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Words",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.testTag("words-title"),
                    )
                },
                navigationIcon = { GameBackNavigationIcon(onBack) },
            )
        },
    ) { padding ->
        val state = uiState
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: the spinner and the error text show only while there is no game, so a
            // later refresh or failure keeps the loaded board on screen. Not loading, no error and
            // no game shows an empty box.
            when {
                state.isLoading && game == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // state.error is non-null here because the condition checks it.
                state.error != null && game == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = state.error!!.userMessage(),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                game != null -> {
                    GameDetailContent(
                        state = state,
                        game = game,
                        model = model,
                        onOpenNotifications = onOpenNotifications,
                    )
                }
            }
        }
    }

    // Blank tile letter picker dialog
    if (uiState.blankPromptOpen) {
        BlankTileDialog(
            onPick = { letter -> model.selectBlankLetter(letter) },
            onDismiss = { model.cancelBlankPrompt() },
        )
    }

    if (uiState.showResignDialog) {
        AlertDialog(
            onDismissRequest = { model.dismissResignDialog() },
            title = { Text("Resign?") },
            text = { Text("Are you sure you want to resign this game?") },
            confirmButton = {
                TextButton(
                    onClick = { model.confirmResign() },
                    enabled = !uiState.isResigning,
                ) {
                    // Confirm is disabled while resigning, so repeated taps cannot send a second
                    // resign; the spinner replaces the label meanwhile.
                    if (uiState.isResigning) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp).testTag("words-resign-inflight"),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.error,
                        )
                    } else {
                        Text("Resign", color = MaterialTheme.colorScheme.error)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { model.dismissResignDialog() }) { Text("Cancel") }
            },
        )
    }
}
