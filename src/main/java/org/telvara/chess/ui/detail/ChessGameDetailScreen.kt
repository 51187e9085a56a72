/*
 * Shows one chess game: the board, its actions and the game's chat, all driven by
 * ChessGameViewModel's state. The screen opens the game's socket once the loaded game carries a
 * key. Socket events go to the view model, which reads the game and new messages again, while the
 * view model's own events reach the snackbar and the nav controller. The flags for the resign and
 * delete confirm dialogs and the chat sheet live here. At 600dp width the layout splits: a wide
 * screen puts the chat beside the board, and a narrow one opens it in a bottom sheet.
 */
package org.telvara.chess.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.GameChatInput
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.android.ui.components.GameChatPanel
import org.telvara.android.ui.components.GameHeader
import org.telvara.android.ws.GameWsStatus
import org.telvara.android.ws.rememberGameWebSocket
import org.telvara.chess.R
import org.telvara.chess.model.Game
import org.telvara.chess.ui.components.chessStatusLabel
import org.telvara.chess.ui.detail.board.ChessBoard
import org.telvara.android.ui.components.EmptyState as CoreEmptyState

/**
 * The dialog and sheet flags are held in remember, so they outlast recompositions but not the
 * screen; they are handed to the body together with the view model and the socket controller.
 */
@Composable
fun ChessGameDetailScreen(navController: NavController, viewModel: ChessGameViewModel = hiltViewModel()) {
    // Collected as State so each new ChessGameUiState recomposes the screen; game stays null until
    // the first load succeeds.
    val uiState = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val showResignDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showMobileChat = remember { mutableStateOf(false) }
    val game = uiState.value.game
    // A game that is not loaded yet, or one with an empty key, is passed as null, so the socket is
    // asked for only once a real key exists.
    val controller = rememberGameWebSocket(game?.key?.ifEmpty { null })
    // Keyed on the view model, so collection starts once and lasts as long as the screen. The
    // events flow replays nothing, so an event emitted before collection starts is not seen.
    LaunchedEffect(viewModel) { viewModel.events.collect(NavigationEventCollector(snackbarHostState, navController)) }
    // Restarts whenever the controller changes, for instance when the key first appears after
    // load; a null controller collects nothing.
    LaunchedEffect(controller) { controller?.events?.collect(WebsocketEventCollector(viewModel)) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(game?.opponentNameOf(uiState.value.identity) ?: stringResource(R.string.chess_app_title)) },
                navigationIcon = { ChessGameDetailBackButton(navController).invoke() },
                actions = { if (game != null) BoardPaneStoneDot(game.colorOf(uiState.value.identity)).invoke() },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        ChessGameDetailScreenBody(viewModel, showResignDialog, showDeleteDialog, showMobileChat, controller, uiState).content(padding)
    }
    // Confirming clears the flag before calling resign, so the dialog closes at once while the
    // request runs.
    if (showResignDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.chess_resign_title),
            message = stringResource(R.string.chess_resign_message),
            confirmLabel = stringResource(R.string.chess_resign_confirm),
            onConfirm = {
                showResignDialog.value = false
                viewModel.resign()
            },
            onDismiss = { showResignDialog.value = false },
            destructive = true,
        )
    }
    // deleteGame emits NavigateUp only after the delete succeeds, and a toast if it fails.
    if (showDeleteDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.chess_delete_title),
            message = stringResource(R.string.chess_delete_message),
            confirmLabel = stringResource(R.string.chess_delete_confirm),
            onConfirm = {
                showDeleteDialog.value = false
                viewModel.deleteGame()
            },
            onDismiss = { showDeleteDialog.value = false },
            destructive = true,
        )
    }
    // The narrow layout's chat; dismissing the sheet clears the flag and removes the chat, and its
    // draft, from composition.
    if (showMobileChat.value) {
        ModalBottomSheet(onDismissRequest = { showMobileChat.value = false }) {
            // Passes null as the socket status, so the sheet shows no connecting or disconnected
            // line; the sheet's height is fixed at 480dp.
            ChessChat(uiState.value, SendChatAction(viewModel), LoadMoreOlderListAction(viewModel), null, Modifier.height(480.dp))
        }
    }
}

/**
 * Shown when there is no game to display.
 */
@Composable
internal fun EmptyState() {
    CoreEmptyState(icon = Icons.Default.Extension, title = stringResource(R.string.chess_detail_unavailable))
}

/** The board with its header and actions; on a wide screen the chat stands beside it. */
@Composable
internal fun GameContent(
    state: ChessGameUiState,
    game: Game,
    identity: String,
    asSide: Char,
    onMove: (String, String, String?) -> Unit,
    onResign: () -> Unit,
    onDeleteGame: () -> Unit,
    onOfferDraw: () -> Unit,
    onAcceptDraw: () -> Unit,
    onDeclineDraw: () -> Unit,
    onClaimTimeout: () -> Unit,
    onSendChat: (String) -> Unit,
    onLoadMoreChat: () -> Unit,
    onRematch: () -> Unit,
    onOpenChat: () -> Unit,
    wsStatus: GameWsStatus?,
) {
    // The status label is built once here and handed to whichever layout is chosen below.
    val text = chessStatusLabel(LocalContext.current, game, identity)
    // Screens at least 600dp wide show the chat beside the board; a missing socket status is shown
    // there as disconnected.
    if (LocalConfiguration.current.screenWidthDp >= 600) {
        ChessGameDetailScreenLambda16(
            state, game, text, asSide, onMove, onResign, onDeleteGame, onOfferDraw, onAcceptDraw, onDeclineDraw,
            onClaimTimeout, onSendChat, onLoadMoreChat, onRematch, wsStatus ?: GameWsStatus.DISCONNECTED,
        ).invoke()
    } else {
        // Narrow screens stack the game content above a button that opens the chat sheet through
        // onOpenChat.
        Column {
            ChessGameDetailScreenLambda0(
                state, game, text, asSide, onMove, onResign, onDeleteGame, onOfferDraw, onAcceptDraw, onDeclineDraw,
                onClaimTimeout, onRematch,
            ).invoke()
            TextButton(onClick = onOpenChat, modifier = Modifier.padding(horizontal = 12.dp)) {
                Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null)
                Text(stringResource(R.string.chess_open_chat))
            }
        }
    }
}

/**
 * Header, draw-offer row, board and action buttons in one vertical scroll; myColor sets the
 * board's orientation and decides whose turn counts as the viewer's.
 */
@Composable
internal fun chessGameDetailContent(
    state: ChessGameUiState,
    game: Game,
    text: String,
    myColor: Char,
    onMove: (String, String, String?) -> Unit,
    onResign: () -> Unit,
    onDeleteGame: () -> Unit,
    onOfferDraw: () -> Unit,
    onAcceptDraw: () -> Unit,
    onDeclineDraw: () -> Unit,
    onClaimTimeout: () -> Unit,
    onRematch: () -> Unit,
) {
    val me = state.identity
    // False for any finished game, which locks the board and changes which buttons appear below.
    val myTurn = game.isActive && game.turn == myColor
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Passes null for myTurn once the game ends, so a finished game carries no turn flag.
        GameHeader(title = game.opponentNameOf(me), status = text, myTurn = if (game.isActive) myTurn else null)
        // Draw offers have three cases. With no offer, or once the game is over, nothing shows.
        // When drawOffer equals the viewer's identity, only a waiting note shows. When the offer
        // is the opponent's, accept and decline buttons show.
        when {
            !game.isActive || game.drawOffer == null -> {}
            game.drawOffer == me -> Text(stringResource(R.string.chess_draw_waiting), Modifier.padding(horizontal = 12.dp))
            else -> Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.chess_draw_offered), Modifier.weight(1f))
                TextButton(onClick = onAcceptDraw) { Text(stringResource(R.string.chess_draw_accept)) }
                TextButton(onClick = onDeclineDraw) { Text(stringResource(R.string.chess_draw_decline)) }
            }
        }
        // Board input follows myTurn, so taps do nothing while the opponent is to move or the game
        // is over.
        ChessBoard(game.fen, myColor, myTurn, onMove, Modifier.padding(12.dp))
        FlowRow(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (game.isActive) {
                // Offering is hidden while any offer stands, whichever side made it.
                if (game.drawOffer == null) OutlinedButton(onClick = onOfferDraw) { Text(stringResource(R.string.chess_offer_draw)) }
                // A timeout can be claimed only while the viewer waits on the opponent; on the
                // viewer's own turn the button is absent.
                if (!myTurn) OutlinedButton(onClick = onClaimTimeout) { Text(stringResource(R.string.chess_claim_timeout)) }
                OutlinedButton(onClick = onResign) { Text(stringResource(R.string.chess_resign)) }
            } else {
                // A finished game offers a rematch, which comes back as an OpenGame event with the
                // new game's id, and deletion.
                OutlinedButton(onClick = onRematch) { Text(stringResource(R.string.chess_rematch)) }
                OutlinedButton(onClick = onDeleteGame) { Text(stringResource(R.string.chess_delete_game)) }
            }
        }
    }
}

/**
 * Wide layout: the game content takes the remaining width, and the chat a fixed 320dp column at
 * full height.
 */
@Composable
internal fun chessGameDetailContentWithChat(
    state: ChessGameUiState,
    game: Game,
    text: String,
    myColor: Char,
    onMove: (String, String, String?) -> Unit,
    onResign: () -> Unit,
    onDeleteGame: () -> Unit,
    onOfferDraw: () -> Unit,
    onAcceptDraw: () -> Unit,
    onDeclineDraw: () -> Unit,
    onClaimTimeout: () -> Unit,
    onSendChat: (String) -> Unit,
    onLoadMoreChat: () -> Unit,
    onRematch: () -> Unit,
    status: GameWsStatus,
) {
    Row(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f)) {
            chessGameDetailContent(
                state, game, text, myColor, onMove, onResign, onDeleteGame, onOfferDraw, onAcceptDraw, onDeclineDraw,
                onClaimTimeout, onRematch,
            )
        }
        ChessChat(state, onSendChat, onLoadMoreChat, status, Modifier.width(320.dp).fillMaxHeight())
    }
}

/** The game's chat: older messages on demand, move and system rows, the socket's state, the input. */
@Composable
private fun ChessChat(
    state: ChessGameUiState,
    onSend: (String) -> Unit,
    onLoadMore: () -> Unit,
    status: GameWsStatus?,
    modifier: Modifier = Modifier,
) {
    // The draft lives only in this composable, so it is lost whenever the chat leaves composition.
    var draft by remember { mutableStateOf("") }
    Column(modifier) {
        Text(stringResource(R.string.chess_chat_title), style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(8.dp))
        // A null status, as in the sheet, or a connected socket shows no status line.
        when (status) {
            GameWsStatus.CONNECTING -> Text(stringResource(R.string.chess_ws_connecting), Modifier.padding(horizontal = 8.dp))
            GameWsStatus.DISCONNECTED -> Text(stringResource(R.string.chess_ws_disconnected), Modifier.padding(horizontal = 8.dp))
            else -> {}
        }
        // Older pages are offered only while the last page fetched reported that more exist.
        if (state.hasMoreMessages) TextButton(onClick = onLoadMore) { Text(stringResource(R.string.chess_chat_load_older)) }
        // The panel is set up for a player with moderation off, so the waiting-room and remove
        // callbacks do nothing.
        GameChatPanel(
            messages = state.messages,
            myMemberId = state.identity,
            isPlayer = true,
            isWaitingRoom = false,
            gameDeleted = false,
            canModerate = false,
            onToggleWaitingRoom = {},
            onRemove = {},
            messageHeader = { msg, own ->
                {
                    // The header depends on the type: move and system messages render their whole
                    // text here, and any other type shows the sender's name. The content slot
                    // below shows a body only for chat messages, so move and system text is not
                    // shown twice.
                    when (msg.type) {
                        "move" -> ChatMessageRowLambda(msg, own).invoke()
                        "system" -> ChatSystemRowLambda(msg).invoke()
                        else -> Text(msg.name, style = MaterialTheme.typography.labelMedium)
                    }
                }
            },
            messageContent = { msg -> { if (msg.type == "chat") Text(msg.body) } },
            modifier = Modifier.weight(1f),
        )
        // The draft is cleared as soon as it is handed to onSend, without waiting for the result;
        // sendChat drops blank text.
        GameChatInput(value = draft, onValueChange = { draft = it }, onSend = {
            onSend(draft)
            draft = ""
        }, isSending = state.isSending)
    }
}

/** A move in the chat: who played it ([isSent] for the viewer) and the squares, body "e2-e4". */
@Composable
internal fun ChessMoveRow(msg: GameChatMessage, isSent: Boolean) {
    // The viewer sees a localized "you" instead of their own name.
    val who = if (isSent) stringResource(R.string.chess_move_subject_you) else msg.name
    // A capture event picks the capture wording. Either string takes the player and then the body
    // as arguments, for example "you" and "e2-e4".
    val text = if (msg.event == "capture") R.string.chess_move_capture else R.string.chess_move_played
    Text(stringResource(text, who, msg.body), style = MaterialTheme.typography.bodySmall)
}

/**
 * Resign events use the shared core string with the message's name; any other system message shows
 * its body as it is.
 */
@Composable
internal fun ChessSystemRow(msg: GameChatMessage) {
    val text = if (msg.event == "resign") stringResource(org.telvara.android.R.string.game_system_resign, msg.name) else msg.body
    Text(text, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
}
