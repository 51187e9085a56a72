/*
 * Lays out a Go game detail view inside a BoxWithConstraints. It shows a column with the game
 * header and the board, and adds a fixed 320dp chat column beside it when the available width is
 * at least 600dp. The class is itself a composable function of BoxWithConstraintsScope: its
 * constructor captures the strings, the view model, the UI state and the mutable dialog, menu and
 * chat flags, and invoke reads them on each composition. User actions (placing a stone, answering
 * a draw offer, loading and sending messages) go to the view model together with the matching
 * error string. Because invoke reads state.value, changes to the UI state recompose this content.
 */
package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.GameChatInput
import org.telvara.android.ui.components.GameHeader
import org.telvara.go.engine.Stone
import org.telvara.go.model.Game
import org.telvara.go.ui.detail.board.GoBoard

/**
 * The content of the root `BoxWithConstraints` in `GoGameDetailScreen`:
 * header and board in a column, plus a chat sidebar on wide screens.
 */
internal class GoGameDetailBoxContent(
    private val title: String,
    private val statusLabel: String,
    private val isActive: Boolean,
    private val opponentFingerprint: String,
    private val opponentName: String,
    private val game: Game,
    private val viewModel: GoGameViewModel,
    private val errDrawAccept: String,
    private val errDrawDecline: String,
    private val state: State<GoGameDetailUiState>,
    private val myColor: Stone,
    private val showMobileChat: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val canPass: Boolean,
    private val errDrawOffer: String,
    private val errRematch: String,
    private val showPassDialog: MutableState<Boolean>,
    private val showResignDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val errMove: String,
    private val chatInput: MutableState<String>,
    private val errSend: String,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(box: BoxWithConstraintsScope) {
        // This single threshold decides whether the chat sidebar is drawn and is also passed to
        // the header action slot. For example, a 599dp-wide box renders only the board column,
        // while a 600dp box adds the sidebar.
        val wide = box.maxWidth >= 600.dp
        // The turn indicator is only shown while the game is in progress.
        val sidebarMyTurn = if (isActive) state.value.isMyTurn else null
        // A blank fingerprint becomes null, so the header receives no fingerprint instead of an
        // empty one.
        val sidebarOpp = opponentFingerprint.takeIf { it.isNotBlank() }
        val headerTitleSlot = goGameDetailTitleSlot(myColor, isActive, game)
        val headerActionSlot = goGameDetailHeaderActionSlot(wide, showMobileChat, menuOpen, isActive, canPass, game, viewModel, errDrawOffer, errRematch, state, showPassDialog, showResignDialog, showDeleteDialog)
        // Each draw callback is remembered and keyed on the view model and its error string. The
        // same lambda instance is reused across recompositions and is replaced only when one of
        // those keys changes.
        val acceptDrawCb = remember(viewModel, errDrawAccept) { { viewModel.acceptDraw(errDrawAccept) } }
        val declineDrawCb = remember(viewModel, errDrawDecline) { { viewModel.declineDraw(errDrawDecline) } }
        // Board column (always) + chat sidebar (wide).
        Row(
            Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives this column all the row width left after the sidebar. On a narrow
            // screen that is the full width, with 8dp of padding on each side.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Header (title + draw-offer banner) above the board.
                GameHeader(
                    title = title, status = statusLabel, myTurn = sidebarMyTurn,
                    opponentFingerprint = sidebarOpp, opponentHandle = opponentName,
                    statsRow = headerTitleSlot, actions = headerActionSlot, banner = drawOfferBanner(
                        game, state.value.myIdentity, opponentName,
                        isAccepting = state.value.isDrawAccepting,
                        isDeclining = state.value.isDrawDeclining,
                        onAccept = acceptDrawCb, onDecline = declineDrawCb))
                // weight(1f) lets the board area take whatever height remains below the header.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = 8.dp),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // Remembered so `onPlace` stays stable across recompositions.
                    val onPlace = remember(viewModel, errMove) {
                        { x: Int, y: Int -> viewModel.place(x, y, errMove) }
                    }
                    // The board width is capped at 560dp and centred by TopCenter. On a 900dp row,
                    // for example, the column gets 900 − 320 − 1 = 579dp, which leaves 563dp
                    // inside the padding, so the board is held to 560dp.
                    GoBoard(
                        fen = game.fen,
                        previousFen = game.previousFen,
                        boardSize = game.boardSize,
                        myColor = myColor,
                        isMyTurn = state.value.isMyTurn,
                        status = game.status,
                        onPlace = onPlace,
                        lastMove = state.value.lastMove,
                        modifier = Modifier
                            .widthIn(max = 560.dp)
                            .fillMaxWidth(),
                    )
                }
            }
            // Chat panel: always shown on wide screens.
            if (wide) {
                // Together with the 320dp panel, this divider takes 321dp out of the row.
                VerticalDivider(thickness = 1.dp)
                Column(
                    modifier = Modifier
                        .width(320.dp)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    ChatHeader()
                    // The load-more and retry callbacks are keyed only on the view model, since
                    // they carry no error string.
                    ChatBody(
                        uiState = state.value,
                        onLoadMore = remember(viewModel) { { viewModel.loadMoreMessages() } },
                        onRetry = remember(viewModel) { { viewModel.loadMessages() } },
                        modifier = Modifier.weight(1f),
                    )
                    // The message composer stays pinned below the messages.
                    val draft = chatInput.value
                    // Remembered with no keys, this callback writes straight into the chatInput
                    // state captured by this instance.
                    val onDraftChange = remember { { text: String -> chatInput.value = text } }
                    val onSendDraft = remember(viewModel, errSend) {
                        {
                            // The text is read from chatInput when the user sends, not from the
                            // draft captured during composition. That way the remembered callback
                            // always sends the latest text.
                            val text = chatInput.value
                            // Blank or whitespace-only drafts are ignored and stay in the field.
                            // Any other text is sent and the field is cleared right away, without
                            // waiting for the send to finish.
                            if (text.isNotBlank()) {
                                viewModel.sendChat(text, errSend)
                                chatInput.value = ""
                            }
                        }
                    }
                    // isSending comes from the UI state, so the composer reflects a send that is
                    // still in progress.
                    GameChatInput(
                        value = draft,
                        onValueChange = onDraftChange,
                        onSend = onSendDraft,
                        isSending = state.value.isSendingMessage,
                    )
                }
            }
        }
    }
}
