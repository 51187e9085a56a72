/*
 * Captures nineteen values of mixed types and, when called with a Composer and an Int, hands all
 * of them plus those two arguments to a single function, returning its result unchanged.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.runtime.Composer
import androidx.compose.ui.layout.LayoutCoordinates
import org.telvara.words.engine.Placement
import org.telvara.words.ui.detail.DragSource

class WordsBoardExternalSyntheticLambda1(
    val `f$0`: Int,
    val `f$1`: Int,
    val `f$2`: Char,
    val `f$3`: Placement?,
    val `f$4`: Boolean,
    val `f$5`: Boolean,
    val `f$6`: Boolean,
    val `f$7`: Boolean,
    val `f$8`: Boolean,
    val `f$9`: DragSource?,
    val `f$10`: LayoutCoordinates?,
    val `f$11`: Function2<*, *, *>,
    val `f$12`: Function2<*, *, *>,
    val `f$13`: Function3<*, *, *, *>,
    val `f$14`: Function1<*, *>,
    val `f$15`: Function1<*, *>,
    val `f$16`: Function0<*>,
    val `f$17`: Int,
    val `f$18`: Int
) : Function2<Composer, Int, Any?> {

    /**
     * The call is positional, so adding, removing or reordering a field shifts every later
     * argument, and the two invoke arguments always come last.
     */
    override fun invoke(p1: Composer, p2: Int): Any? =
        `$r8$lambda$mlNQMky4KBmPHhNQ9f6XNdpiRI0`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, p1, p2)
}
