/*
 * Walks both strings together, splitting each into alternating digit and non-digit runs and
 * comparing the paired runs. The first difference decides, and every result is reduced to -1, 0 or
 * 1.
 */
package org.telvara.android.util

import java.text.Collator
import kotlin.math.sign

/**
 * Natural string comparison: digit runs compare by numeric value, everything else
 * through a primary-strength collator for the default locale.
 */
object NaturalCompare : Comparator<String> {
    /**
     * Primary strength ignores case and accent differences between text runs.
     */
    private val collator: Collator =
        (Collator.getInstance() as Collator).apply { strength = Collator.PRIMARY }

    override fun compare(a: String, b: String): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            val ca = a[i]
            val cb = b[j]
            if (ca.isDigit() && cb.isDigit()) {
                val startI = i
                while (i < a.length && a[i].isDigit()) i++
                val numA = a.substring(startI, i)

                val startJ = j
                while (j < b.length && b[j].isDigit()) j++
                val numB = b.substring(startJ, j)

                val trimA = numA.trimStart('0')
                val trimB = numB.trimStart('0')
                // With leading zeros removed, a longer run is a larger number, so "9" against "10"
                // gives -1. Runs of equal length compare lexically, which matches numeric order.
                if (trimA.length != trimB.length) return (trimA.length - trimB.length).sign
                if (trimA != trimB) return trimA.compareTo(trimB).sign
                // Equal values: the run with fewer leading zeros sorts first
                if (numA.length != numB.length) return (numA.length - numB.length).sign
            } else {
                // A digit facing a non-digit also lands here, leaving an empty run on the digit
                // side for the collator to weigh.
                val startI = i
                while (i < a.length && !a[i].isDigit()) i++
                val textA = a.substring(startI, i)

                val startJ = j
                while (j < b.length && !b[j].isDigit()) j++
                val textB = b.substring(startJ, j)

                val cmp = collator.compare(textA, textB)
                if (cmp != 0) return cmp.sign
            }
        }
        // Whichever string has more left unconsumed sorts later, so "a1" comes before "a1b".
        return (a.length - i).compareTo(b.length - j).sign
    }
}
