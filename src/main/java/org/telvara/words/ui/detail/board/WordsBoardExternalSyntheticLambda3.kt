/*
 * Keeps seventeen captured values, starting with a Board and a List, and when called with a
 * Composer and an Int forwards them all, then those two arguments, to one function whose result it
 * returns.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.runtime.Composer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import org.telvara.words.engine.Board
import org.telvara.words.ui.detail.DragSource

class WordsBoardExternalSyntheticLambda3(
    val `f$0`: Board,
    val `f$1`: List<*>,
    val `f$2`: Boolean,
    val `f$3`: Boolean,
    val `f$4`: Boolean,
    val `f$5`: Boolean,
    val `f$6`: DragSource?,
    val `f$7`: Offset?,
    val `f$8`: LayoutCoordinates?,
    val `f$9`: Function2<*, *, *>,
    val `f$10`: Function2<*, *, *>,
    val `f$11`: Function3<*, *, *, *>,
    val `f$12`: Function1<*, *>,
    val `f$13`: Function1<*, *>,
    val `f$14`: Function0<*>,
    val `f$15`: Int,
    val `f$16`: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Arguments go by position in declaration order, so any change to the field list has to match
     * the target's parameter order.
     */
    override fun invoke(p1: Composer, p2: Int): Any? =
        `$r8$lambda$T40XeHYcP_8HKDOFkHNWoUJFLzA`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, p1, p2)
}
