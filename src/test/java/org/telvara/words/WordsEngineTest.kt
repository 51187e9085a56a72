package org.telvara.words

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.telvara.words.engine.DraftStatus
import org.telvara.words.engine.FormedWord
import org.telvara.words.engine.Placement
import org.telvara.words.engine.createDraftSignature
import org.telvara.words.engine.deriveMoveDraft
import org.telvara.words.engine.parseBoard

class WordsEngineTest {
    private val empty = ".".repeat(225)

    /** CAT laid across the centre, row 7, columns 6 to 8. */
    private val withCat = empty.toCharArray().also { "CAT".forEachIndexed { i, c -> it[7 * 15 + 6 + i] = c } }.concatToString()

    private fun across(row: Int, col: Int, word: String, blankAt: Int = -1) =
        word.mapIndexed { i, c -> Placement(row, col + i, c, if (i == blankAt) '_' else c) }

    private fun draft(board: String, placements: List<Placement>) = deriveMoveDraft(parseBoard(board), placements, "invalid")

    @Test
    fun refusesMovesOffTheRules() {
        // Off the centre on the first move; a gap in the line; two lines; a cell already taken; not touching the tiles laid.
        listOf(
            empty to across(0, 0, "CAT"),
            empty to listOf(Placement(7, 6, 'C', 'C'), Placement(7, 8, 'T', 'T')),
            empty to listOf(Placement(7, 7, 'A', 'A'), Placement(8, 8, 'T', 'T')),
            withCat to across(7, 7, "AT"),
            withCat to across(0, 0, "AT"),
        ).forEach { (board, move) ->
            val result = draft(board, move)
            assertEquals(DraftStatus.INVALID, result.status)
            assertEquals("invalid", result.message)
        }
        assertEquals(DraftStatus.EMPTY, draft(empty, emptyList()).status)
    }

    @Test
    fun scoresEveryWordWithPremiumsOfNewTilesOnly() {
        // First move: C3 A1 T1 with the centre's double word.
        assertEquals(listOf(FormedWord("CAT", 10)), draft(empty, across(7, 6, "CAT")).result!!.wordsFormed)
        // S and O under T: one word down, the S on a double letter; nothing across.
        val down = draft(withCat, listOf(Placement(8, 8, 'S', 'S'), Placement(9, 8, 'O', 'O')))
        assertEquals(listOf(FormedWord("TSO", 1 + 2 + 1)), down.result!!.wordsFormed)
        // A blank scores nothing; the S hooks CAT into CATS across and makes SO down.
        val hook = draft(withCat, listOf(Placement(7, 9, 'S', '_'), Placement(8, 9, 'O', 'O')))
        assertEquals(listOf(FormedWord("SO", 1), FormedWord("CATS", 5)), hook.result!!.wordsFormed)
        assertEquals(6, hook.result!!.totalScore)
    }

    @Test
    fun allSevenTilesEarnFiftyMore() {
        val result = draft(empty, across(7, 4, "SEATERS"))
        // Seven one-point letters over the centre's double word.
        assertEquals(7 * 2 + 50, result.result!!.totalScore)
    }

    @Test
    fun signatureFollowsBoardAndTilesNotTheirOrder() {
        val a = across(7, 6, "CAT")
        assertEquals(createDraftSignature(empty, a), createDraftSignature(empty, a.reversed()))
        assertNotEquals(createDraftSignature(empty, a), createDraftSignature(withCat, a))
        assertNotEquals(createDraftSignature(empty, a), createDraftSignature(empty, across(7, 6, "COT")))
    }
}
