package org.telvara.words.engine

/** A tile laid this turn: the [letter] it shows and the [rackTile] it came from ('_' for a blank). */
data class Placement(val row: Int, val col: Int, val letter: Char, val rackTile: Char)

enum class Premium { NONE, DOUBLE_LETTER, TRIPLE_LETTER, DOUBLE_WORD, TRIPLE_WORD }

/** The 15 x 15 board of committed tiles; a small letter is a blank played as that letter. */
class Board(private val cells: List<Char?>) {
    operator fun get(row: Int, col: Int): Char? = if (row in 0..14 && col in 0..14) cells[row * 15 + col] else null

    val isEmpty: Boolean get() = cells.all { it == null }
}

/** Reads the server's 225-character board, row by row; anything but a letter is an empty cell. */
fun parseBoard(board: String): Board = Board(List(225) { i -> board.getOrNull(i)?.takeIf { it.isLetter() } })

private val LETTER_VALUES = mapOf(
    'A' to 1, 'B' to 3, 'C' to 3, 'D' to 2, 'E' to 1, 'F' to 4, 'G' to 2, 'H' to 4, 'I' to 1,
    'J' to 8, 'K' to 5, 'L' to 1, 'M' to 3, 'N' to 1, 'O' to 1, 'P' to 3, 'Q' to 10, 'R' to 1,
    'S' to 1, 'T' to 1, 'U' to 1, 'V' to 4, 'W' to 4, 'X' to 8, 'Y' to 4, 'Z' to 10,
)

/** The points of a tile; 0 for a blank or anything that is not a capital letter. */
fun getLetterValue(letter: Char): Int = LETTER_VALUES[letter] ?: 0

/** The premium square at a cell of the standard board, which is symmetric in both axes and the diagonal. */
fun premiumAt(row: Int, col: Int): Premium {
    val r = minOf(row, 14 - row)
    val c = minOf(col, 14 - col)
    val a = minOf(r, c)
    val b = maxOf(r, c)
    return when {
        a == 0 && (b == 0 || b == 7) -> Premium.TRIPLE_WORD
        (a == b && a in 1..4) || (a == 7 && b == 7) -> Premium.DOUBLE_WORD
        (a == 1 && b == 5) || (a == 5 && b == 5) -> Premium.TRIPLE_LETTER
        (a == 0 && b == 3) || (a == 2 && b == 6) || (a == 3 && b == 7) || (a == 6 && b == 6) -> Premium.DOUBLE_LETTER
        else -> Premium.NONE
    }
}

enum class DraftStatus { EMPTY, INVALID, READY }

data class FormedWord(val word: String, val score: Int)

data class MoveResult(val wordsFormed: List<FormedWord>, val totalScore: Int)

/** What the pending tiles would play: nothing, an invalid move (with [message]), or the words and score. */
data class MoveDraft(val status: DraftStatus, val result: MoveResult? = null, val message: String? = null)

/**
 * Checks the pending tiles against the board (one line, no gaps, free cells, the centre on the
 * first move, touching the tiles already laid after it) and scores every word they form; laying
 * all seven tiles earns 50 more.
 */
fun deriveMoveDraft(board: Board, placements: List<Placement>, invalidMsg: String): MoveDraft {
    if (placements.isEmpty()) return MoveDraft(DraftStatus.EMPTY)
    val invalid = MoveDraft(DraftStatus.INVALID, message = invalidMsg)
    val placed = placements.associateBy { it.row * 15 + it.col }
    if (placed.size != placements.size || placements.any { board[it.row, it.col] != null }) return invalid
    fun letterAt(r: Int, c: Int): Char? = if (r in 0..14 && c in 0..14) placed[r * 15 + c]?.letter ?: board[r, c] else null

    val rows = placements.map { it.row }.distinct()
    val cols = placements.map { it.col }.distinct()
    val first = placements.minBy { it.row * 15 + it.col }
    val horizontal = when {
        rows.size == 1 && cols.size > 1 -> true
        cols.size == 1 && rows.size > 1 -> false
        rows.size == 1 -> letterAt(first.row, first.col - 1) != null || letterAt(first.row, first.col + 1) != null
        else -> return invalid
    }
    val (dr, dc) = if (horizontal) 0 to 1 else 1 to 0
    val last = placements.maxBy { it.row * 15 + it.col }
    var r = first.row
    var c = first.col
    while (r <= last.row && c <= last.col) {
        if (letterAt(r, c) == null) return invalid
        r += dr
        c += dc
    }

    fun wordThrough(row: Int, col: Int, dr: Int, dc: Int): List<Pair<Int, Int>> {
        var sr = row
        var sc = col
        while (letterAt(sr - dr, sc - dc) != null) {
            sr -= dr
            sc -= dc
        }
        return generateSequence(sr to sc) { (a, b) -> (a + dr to b + dc).takeIf { letterAt(it.first, it.second) != null } }.toList()
    }
    val words = buildList {
        wordThrough(first.row, first.col, dr, dc).takeIf { it.size > 1 }?.let(::add)
        placements.forEach { p -> wordThrough(p.row, p.col, dc, dr).takeIf { it.size > 1 }?.let(::add) }
    }
    if (words.isEmpty()) return invalid
    if (board.isEmpty && placed[7 * 15 + 7] == null) return invalid
    if (!board.isEmpty && words.flatten().all { (a, b) -> placed[a * 15 + b] != null }) return invalid

    val formed = words.map { cells ->
        var sum = 0
        var factor = 1
        cells.forEach { (a, b) ->
            val new = placed[a * 15 + b]
            val value = if (new != null) {
                if (new.rackTile == '_') 0 else getLetterValue(new.letter)
            } else {
                getLetterValue(board[a, b]!!)
            }
            val premium = if (new != null) premiumAt(a, b) else Premium.NONE
            sum += value * when (premium) {
                Premium.DOUBLE_LETTER -> 2
                Premium.TRIPLE_LETTER -> 3
                else -> 1
            }
            factor *= when (premium) {
                Premium.DOUBLE_WORD -> 2
                Premium.TRIPLE_WORD -> 3
                else -> 1
            }
        }
        FormedWord(cells.joinToString("") { (a, b) -> letterAt(a, b)!!.uppercase() }, sum * factor)
    }
    val bonus = if (placements.size == 7) 50 else 0
    return MoveDraft(DraftStatus.READY, MoveResult(formed, formed.sumOf { it.score } + bonus))
}

/** Names a draft on a board, so that results for an older draft can be told apart. */
fun createDraftSignature(board: String, placements: List<Placement>): String =
    board + "|" + placements.sortedBy { it.row * 15 + it.col }.joinToString(",") { "${it.row}:${it.col}:${it.letter}" }
