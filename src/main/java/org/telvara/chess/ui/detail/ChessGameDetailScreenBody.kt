/*
 * Renders the body of a chess game detail screen by turning the current ChessGameUiState into one
 * of four views: loading, error with retry, empty, or the full game. The class holds the view
 * model, three shared dialog and chat flags, an optional WebSocket controller and the UI state,
 * all passed in from outside. User actions in the game view either call the view model directly or
 * flip one of those flags. The WebSocket connection status is collected only when a controller is
 * present.
 */
package org.telvara.chess.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.android.R
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.android.ws.GameWebSocketController
import org.telvara.android.ws.GameWsStatus

/**
 * Does not create any of its state holders, so the flags it sets are the same objects the caller
 * reads.
 */
internal class ChessGameDetailScreenBody(
    private val viewModel: ChessGameViewModel,
    private val showResignDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showMobileChat: MutableState<Boolean>,
    private val controller: GameWebSocketController?,
    private val uiState: State<ChessGameUiState>,
) {
    @Composable
    fun content(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Branch order matters: once a game is loaded, later loading or error values are
            // ignored and the existing game stays on screen.
            when {
                uiState.value.isLoading && uiState.value.game == null -> LoadingState()
                uiState.value.error != null && uiState.value.game == null -> {
                    val msg = uiState.value.error?.let { userMessage(it) } ?: stringResource(R.string.error_unexpected)
                    // Retry calls viewModel.load() again, with no extra state reset here.
                    ErrorState(message = msg) { viewModel.load() }
                }
                uiState.value.game == null -> EmptyState()
                else -> {
                    // The earlier null-game branches make this assertion hold.
                    val game = uiState.value.game!!
                    val me = uiState.value.identity

                    // Anyone who is not the white player sees the board from black's side
                    val asSide: Char = if (game.white == me) 'w' else 'b'

                    val state = uiState.value

                    // Resign, delete and opening chat only set flags to true; every other action
                    // is passed as a view model method reference.
                    GameContent(
                        state = state,
                        game = game,
                        identity = me,
                        asSide = asSide,
                        onMove = viewModel::submitMove,
                        onResign = { showResignDialog.value = true },
                        onDeleteGame = { showDeleteDialog.value = true },
                        onOfferDraw = viewModel::offerDraw,
                        onAcceptDraw = viewModel::acceptDraw,
                        onDeclineDraw = viewModel::declineDraw,
                        onClaimTimeout = viewModel::claimTimeout,
                        onSendChat = viewModel::sendChat,
                        onLoadMoreChat = viewModel::loadMoreOlder,
                        onRematch = viewModel::rematch,
                        onOpenChat = { showMobileChat.value = true },
                        wsStatus = controller?.status?.collectAsState(initial = GameWsStatus.CONNECTING)?.value,
                    )
                }
            }
        }
    }
}
