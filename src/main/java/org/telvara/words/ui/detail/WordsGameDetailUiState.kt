package org.telvara.words.ui.detail

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.telvara.android.api.MochiError
import org.telvara.words.engine.Placement
import org.telvara.words.model.Game
import org.telvara.words.model.GameMessage

enum class ValidState { VALID, INVALID, UNKNOWN }

/** Where a dragged tile is let go. */
sealed class DropTarget {
    data object None : DropTarget()
    data class RackSlot(val index: Int) : DropTarget()
    data class BoardCell(val row: Int, val col: Int) : DropTarget()
}

/** Where the tile being dragged came from: a rack slot or a pending tile on the board. */
sealed class DragSource {
    data class Rack(val index: Int) : DragSource()
    data class Board(val row: Int, val col: Int) : DragSource()
}

/** A move frame that carries no `made` part. */
val EMPTY_MADE: JsonElement = JsonObject()

data class WordsGameDetailUiState(
    val game: Game? = null,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val myIdentity: String = "",
    val messages: List<GameMessage> = emptyList(),
    val pendingPlacements: List<Placement> = emptyList(),
    val exchangeMode: Boolean = false,
    val exchangeSelected: Set<Int> = emptySet(),
    val selectedRackIndex: Int? = null,
    val rackTiles: List<Char> = emptyList(),
    val dragSource: DragSource? = null,
    val validatedWords: Map<String, ValidState> = emptyMap(),
    val isValidating: Boolean = false,
    val validationPending: Boolean = false,
    val isSubmittingMove: Boolean = false,
    val isExchanging: Boolean = false,
    val isCreatingRematch: Boolean = false,
    val createdRematchId: String? = null,
    val gameDeleted: Boolean = false,
    val blankPromptOpen: Boolean = false,
    val showResignDialog: Boolean = false,
    val isResigning: Boolean = false,
    val isSendingChat: Boolean = false,
) {
    /** INVALID once any word is not in the dictionary; VALID when all are; UNKNOWN while checking or unchecked. */
    val wordValidationState: ValidState
        get() = when {
            validatedWords.values.any { it == ValidState.INVALID } -> ValidState.INVALID
            isValidating || validationPending || validatedWords.isEmpty() -> ValidState.UNKNOWN
            else -> ValidState.VALID
        }
}
