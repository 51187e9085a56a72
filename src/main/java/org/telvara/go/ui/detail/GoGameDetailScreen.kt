/*
 * The go game screen. It shows one game's board, its header actions, and chat, either beside the
 * board or in a bottom sheet. GoGameViewModel owns the state. This screen collects it, shows the
 * view model's one-off events as snackbars or navigation, and feeds live socket events back into
 * it once the game's socket key is known. Error texts are resolved here and handed to each action.
 * Dialogs for pass, resign and delete confirm before calling the view model. The small private
 * classes wrap composable content so it can be passed around and invoked later.
 */
package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.GameChatInput
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.android.ui.components.GameChatPanel
import org.telvara.android.ui.components.GameHeaderStoneDot
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ui.components.NotificationBell
import org.telvara.android.ui.components.StoneColor
import org.telvara.android.ws.GameWebSocketController
import org.telvara.android.ws.GameWsEvent
import org.telvara.android.ws.rememberGameWebSocket
import org.telvara.go.R
import org.telvara.go.engine.Stone
import org.telvara.go.model.Game
import org.telvara.go.model.GameMessage
import org.telvara.go.navigation.GoApp
import org.telvara.go.ui.components.goStatusLabel

/**
 * Entry point for the "go/{gameId}" route; the view model comes from Hilt scoped to that route's
 * entry.
 */
@Composable
fun GoGameDetailScreen(
    navController: NavController,
    onOpenNotifications: () -> Unit,
    viewModel: GoGameViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // These flags belong to the screen and are shared with the header and chat pieces, which open
    // and close the sheet, menu and dialogs.
    val showMobileChat = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    val showPassDialog = remember { mutableStateOf(false) }
    val showResignDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // The chat draft is kept here, so it survives the bottom sheet being closed and reopened.
    val chatInput = remember { mutableStateOf("") }
    // stringResource can only run during composition, so every error text is resolved now and
    // passed into the view model calls made from click handlers.
    val errMove = stringResource(R.string.go_error_move_failed)
    val errSend = stringResource(R.string.go_error_send_failed)
    val errDrawOffer = stringResource(R.string.go_error_draw_offer_failed)
    val errDrawAccept = stringResource(R.string.go_error_draw_accept_failed)
    val errDrawDecline = stringResource(R.string.go_error_draw_decline_failed)
    val errRematch = stringResource(R.string.go_error_rematch_failed)
    val errPass = stringResource(R.string.go_error_pass_failed)
    val errResign = stringResource(R.string.go_error_resign_failed)
    val errDelete = stringResource(R.string.go_error_delete_failed)
    // Keyed on the view model, so events are collected for as long as this screen shows the same
    // view model.
    LaunchedEffect(viewModel) { viewModel.events.collect(GoGameDetailEventCollector(snackbarHostState, navController)) }
    val game = state.value.game
    // An empty socket key is passed as null, so until the game is loaded with a key there is no
    // controller.
    val controller = rememberGameWebSocket(game?.key?.ifEmpty { null })
    val scope = rememberCoroutineScope()
    // Keyed on the controller. A new controller disposes the old effect and starts a fresh
    // collection. Without a controller, null is passed and nothing is collected.
    DisposableEffect(controller) {
        JobCancelOnDispose(controller?.let { scope.launch { collectGameWsEvents(it, viewModel) } })
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.go_app_title)) },
                navigationIcon = { BackNavigationIcon(navController).invoke() },
                actions = { with(TopBarActions(onOpenNotifications)) { invoke() } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The error view appears only when no game has loaded yet. Once a game is shown, later
            // failures reach the user through toasts instead.
            when {
                // The error is non-null by the branch's own test; retry calls load again.
                game == null && state.value.error != null -> ErrorState(state.value.error!!.userMessage(), viewModel::load)
                game == null -> LoadingState()
                else -> BoxWithConstraints {
                    // Everything below is worked out from the viewer's identity held in state.
                    val me = state.value.myIdentity
                    val isActive = game.status == "active"
                    // The content is invoked with the BoxWithConstraints scope, which gives it the
                    // available size.
                    GoGameDetailBoxContent(
                        title = stringResource(R.string.go_detail_title_with_size, game.boardSize),
                        statusLabel = goStatusLabel(game, me),
                        isActive = isActive,
                        opponentFingerprint = game.opponentOf(me),
                        opponentName = game.opponentNameOf(me),
                        game = game,
                        viewModel = viewModel,
                        errDrawAccept = errDrawAccept,
                        errDrawDecline = errDrawDecline,
                        state = state,
                        myColor = if (game.black == me) Stone.BLACK else Stone.WHITE,
                        showMobileChat = showMobileChat,
                        menuOpen = menuOpen,
                        canPass = isActive && state.value.isMyTurn,
                        errDrawOffer = errDrawOffer,
                        errRematch = errRematch,
                        showPassDialog = showPassDialog,
                        showResignDialog = showResignDialog,
                        showDeleteDialog = showDeleteDialog,
                        errMove = errMove,
                        chatInput = chatInput,
                        errSend = errSend,
                    ).invoke(this)
                }
            }
        }
    }
    if (showPassDialog.value) {
        // The opponent has just passed, so this pass ends the game.
        val ends = (game?.passes ?: 0) > 0
        // For example, passes 1 gives the game-ending title, message and label, and passes 0 the
        // ordinary ones.
        ConfirmDialog(
            title = stringResource(if (ends) R.string.go_pass_end_title else R.string.go_pass_title),
            message = stringResource(if (ends) R.string.go_pass_end_message else R.string.go_pass_message),
            confirmLabel = stringResource(if (ends) R.string.go_pass_end_confirm else R.string.go_pass_confirm),
            onConfirm = {
                showPassDialog.value = false
                viewModel.pass(errPass)
            },
            onDismiss = { showPassDialog.value = false },
        )
    }
    if (showResignDialog.value) {
        // Like delete, resign is drawn as a destructive confirmation. It closes before the call,
        // so it cannot be confirmed twice.
        ConfirmDialog(
            title = stringResource(R.string.go_resign_title),
            message = stringResource(R.string.go_resign_message),
            confirmLabel = stringResource(R.string.go_resign_confirm),
            onConfirm = {
                showResignDialog.value = false
                viewModel.resign(errResign)
            },
            onDismiss = { showResignDialog.value = false },
            destructive = true,
        )
    }
    if (showDeleteDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.go_delete_title),
            message = stringResource(R.string.go_delete_message),
            confirmLabel = stringResource(R.string.go_delete_confirm),
            onConfirm = {
                showDeleteDialog.value = false
                viewModel.delete(errDelete)
            },
            onDismiss = { showDeleteDialog.value = false },
            destructive = true,
        )
    }
    // The bottom sheet is the chat used when the layout has no room for it beside the board; the
    // header toggles showMobileChat.
    if (showMobileChat.value) {
        ModalBottomSheet(onDismissRequest = { showMobileChat.value = false }) {
            ChatSheetContent(viewModel, chatInput, errSend, state).invoke()
        }
    }
}

@Composable
internal fun ChatHeader() {
    // The chat title, shared by the sheet and any side panel.
    Text(stringResource(R.string.go_chat_title), style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(8.dp))
}

/** The chat's messages, older ones on demand, and a retry when they could not be read. */
@Composable
internal fun ChatBody(uiState: GoGameDetailUiState, onLoadMore: () -> Unit, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier) {
        // Retry is shown above the messages whenever loading them failed, and it reloads them
        // through onRetry.
        if (uiState.messagesError != null) {
            TextButton(onClick = onRetry) { Text(stringResource(org.telvara.android.R.string.common_retry)) }
        }
        if (uiState.hasMoreMessages) TextButton(onClick = onLoadMore) { Text(stringResource(R.string.go_chat_load_more)) }
        // The panel is set up as a player's plain chat, with no waiting room, moderation or
        // deletion, so its toggle and remove callbacks do nothing.
        GameChatPanel(
            messages = uiState.messages,
            myMemberId = uiState.myIdentity,
            isPlayer = true,
            isWaitingRoom = false,
            gameDeleted = false,
            canModerate = false,
            onToggleWaitingRoom = {},
            onRemove = {},
            messageHeader = { msg, own ->
                {
                    // Moves and system events get their own headers, and every other type shows
                    // the sender's name. Only "chat" messages show a body below.
                    when (msg.type) {
                        "move" -> MoveMessageContent(msg, own).invoke()
                        "system" -> SystemMessageContent(msg).invoke()
                        else -> Text(msg.name, style = MaterialTheme.typography.labelMedium)
                    }
                }
            },
            messageContent = { msg -> { if (msg.type == "chat") Text(msg.body) } },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
internal fun GoDetailColorIcon(color: StoneColor) {
    // Draws the header's stone dot for the given colour.
    StoneDotContent(color).invoke()
}

/** A move in the chat: who played and where ("D4", or "pass"); the viewer's own in bold. */
@Composable
internal fun GoMoveMessageRow(msg: GameChatMessage, isSent: Boolean) {
    // For example, a message from "Ana" with body "D4" reads "Ana · D4".
    Text("${msg.name} · ${msg.body}", style = MaterialTheme.typography.bodySmall, fontWeight = if (isSent) FontWeight.Bold else null)
}

@Composable
internal fun DefaultSystemMessage(msg: GameChatMessage) {
    // A resignation is shown with the shared resign text naming the player; any other event shows
    // its body as is.
    val text = if (msg.event == "resign") stringResource(org.telvara.android.R.string.game_system_resign, msg.name) else msg.body
    Text(text, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
}

/**
 * Wraps the header stats as a RowScope slot for the title area.
 */
internal fun goGameDetailTitleSlot(myColor: Stone, isActive: Boolean, game: Game): @Composable RowScope.() -> Unit =
    { GameHeaderStatsContent(myColor, isActive, game).invoke(this) }

/**
 * Bundles everything the header actions need into a RowScope slot. The lambda captures the
 * arguments and calls GameHeaderActions only when the slot is drawn.
 */
internal fun goGameDetailHeaderActionSlot(
    isWide: Boolean,
    showMobileChat: MutableState<Boolean>,
    menuOpen: MutableState<Boolean>,
    isActive: Boolean,
    canPass: Boolean,
    game: Game,
    viewModel: GoGameViewModel,
    errDrawOffer: String,
    errRematch: String,
    state: State<GoGameDetailUiState>,
    showPassDialog: MutableState<Boolean>,
    showResignDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    GameHeaderActions(
        isWide, showMobileChat, menuOpen, isActive, canPass, game, viewModel, errDrawOffer, errRematch, state,
        showPassDialog, showResignDialog, showDeleteDialog,
    ).invoke(this)
}

/** While an offer stands in a running game: the wait for an answer, or the offer with its answers. */
internal fun drawOfferBanner(
    game: Game,
    myIdentity: String,
    opponentName: String,
    isAccepting: Boolean,
    isDeclining: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
): (@Composable () -> Unit)? {
    // No banner when there is no offer or the game is no longer active; the null return lets
    // callers skip the slot.
    val offer = game.drawOffer?.takeIf { game.status == "active" } ?: return null
    return {
        // The offer holds the offering identity, so the viewer sees either the waiting notice or
        // the opponent's offer with accept and decline.
        if (offer == myIdentity) {
            Text(stringResource(R.string.go_draw_offered_waiting), style = MaterialTheme.typography.bodySmall)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.go_draw_offered_received, opponentName), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                // Each answer button is disabled while its own request is in flight.
                TextButton(onClick = onAccept, enabled = !isAccepting) { Text(stringResource(R.string.go_draw_accept)) }
                TextButton(onClick = onDecline, enabled = !isDeclining) { Text(stringResource(R.string.go_draw_decline)) }
            }
        }
    }
}

/**
 * The top bar's back arrow, wrapped so the Scaffold's slot can invoke it.
 */
private class BackNavigationIcon(private val navController: NavController) {
                @Composable
                operator fun invoke() {
                    // popBackStack's result is ignored, so a tap on an empty back stack does
                    // nothing.
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Gives screen readers a label for the icon.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            }

/**
 * The contents of the chat bottom sheet: header, messages and input. The draft lives in the
 * caller's state, so the text typed here is kept when the sheet closes.
 */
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
                    // Read once here, so the body and the input's sending flag come from the same
                    // state during this composition.
                    val state = uiState.value
                    // weight(1f) gives ChatBody the leftover height, keeping the input pinned
                    // below it.
                    ChatBody(
                        uiState = state,
                        onLoadMore = { viewModel.loadMoreMessages() },
                        onRetry = { viewModel.loadMessages() },
                        modifier = Modifier.weight(1f),
                    )
                    // The input only disables itself through isSending, and sending a message does
                    // not close the sheet.
                    GameChatInput(
                        value = draft.value,
                        onValueChange = { draft.value = it },
                        onSend = {
                            val text = draft.value
                            if (text.isNotBlank()) {
                                // Reached only for non-blank text; whitespace-only drafts are
                                // neither sent nor cleared.
                                viewModel.sendChat(text, errSend)
                                // The draft is cleared as soon as the send is started, not when it
                                // succeeds.
                                draft.value = ""
                            }
                        },
                        isSending = uiState.value.isSendingMessage,
                    )
                }
            }
        }

/**
 * Feeds every socket event into the view model. The caller runs it in a job tied to the current
 * controller.
 */
private suspend fun collectGameWsEvents(
        controller: GameWebSocketController,
        viewModel: GoGameViewModel,
    ) {
        // Returns only when the events flow completes or the caller is cancelled.
        controller.events.collect(GameWsEventCollector(viewModel))
    }

/**
 * Turns each socket event into a chat message and hands it on to the view model.
 */
private class GameWsEventCollector(private val viewModel: GoGameViewModel) : FlowCollector<GameWsEvent> {
    override suspend fun emit(event: GameWsEvent) {
        // Every event becomes a message first; its type is passed alongside.
        val msg = synthesiseMessage(event.type, event.body, event.member, event.name, event.event, event.created)
        // The view model receives both the event's type and the message built from it.
        viewModel.applyWsEvent(event.type, msg)
    }
}

/**
 * Applies the view model's one-off events: toasts become snackbars, and navigation events move
 * within this graph.
 */
private class GoGameDetailEventCollector(
        private val snackbarHostState: SnackbarHostState,
        private val navController: NavController,
    ) : FlowCollector<GoGameDetailEvent> {
        /**
         * The branches cover Toast, OpenGame and NavigateBack.
         */
        override suspend fun emit(value: GoGameDetailEvent) {
            // showSnackbar suspends until the toast is dismissed, so later events wait behind it.
            when (value) {
                is GoGameDetailEvent.Toast -> snackbarHostState.showSnackbar(value.message)
                is GoGameDetailEvent.OpenGame -> {
                    // popUpTo("go") drops screens above "go", so opened games don't pile up.
                    navController.navigate(GoApp.gameDetail(value.gameId)) { popUpTo("go") }
                }
                is GoGameDetailEvent.NavigateBack -> navController.popBackStack()
            }
        }
    }

/**
 * Renders msg as a Go move row; isSent is passed straight through.
 */
private class MoveMessageContent(private val msg: GameChatMessage, private val isSent: Boolean) {
    /**
     * Draws the move row for msg.
     */
    @Composable
    operator fun invoke() { GoMoveMessageRow(msg, isSent) }
}

/**
 * Draws only the header dot for storeColor.
 */
private class StoneDotContent(private val storeColor: StoneColor) {
                    /**
                     * Draws the stone dot for the colour it was given.
                     */
                    @Composable
                    operator fun invoke() { GameHeaderStoneDot(storeColor) }
                }

/**
 * Renders msg with DefaultSystemMessage and keeps no state of its own.
 */
private class SystemMessageContent(private val msg: GameChatMessage) {
    /**
     * Draws the system message for msg.
     */
    @Composable
    operator fun invoke() { DefaultSystemMessage(msg) }
}

private class TopBarActions(
                private val onOpenNotifications: () -> Unit,
            ) {
                /**
                 * Runs as a RowScope extension, so it can be invoked inside the TopAppBar's
                 * actions row.
                 */
                @Composable
                operator fun RowScope.invoke() {
                    // The notification bell is the only top-bar action, and tapping it calls
                    // onOpenNotifications.
                    NotificationBell(onClick = onOpenNotifications)
                }
            }
