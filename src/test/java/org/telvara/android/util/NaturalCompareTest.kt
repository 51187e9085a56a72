/*
 * Pins the ordering rules of NaturalCompare: digit runs compare by their numeric value, ties on
 * value break on leading zeros, and text compares case-insensitively with a shorter prefix first.
 */
package org.telvara.android.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NaturalCompareTest {
    private fun sorted(vararg names: String) = names.sortedWith(NaturalCompare)

    @Test
    fun digitRunsCompareByValue() {
        assertEquals(listOf("file2", "file10", "file100"), sorted("file100", "file10", "file2"))
        // The 30-digit run is far past the range of Long, so this checks that long digit runs
        // still compare correctly by length and value.
        assertTrue(NaturalCompare.compare("v99", "v123456789012345678901234567890") < 0)
    }

    @Test
    fun equalValuesPutFewerLeadingZerosFirst() {
        assertEquals(listOf("a1", "a01", "a001"), sorted("a001", "a1", "a01"))
        // Value decides before zeros do: 2 is greater than 1 even though a02 has a leading zero.
        assertTrue(NaturalCompare.compare("a02", "a1") > 0)
    }

    @Test
    fun textComparesIgnoringCaseAndShorterPrefixFirst() {
        assertEquals(0, NaturalCompare.compare("Apple", "apple"))
        assertEquals(listOf("a1", "a1b", "b"), sorted("b", "a1b", "a1"))
        // A leading digit run sorts before a letter.
        assertTrue(NaturalCompare.compare("10", "a") < 0)
    }
}
