/*
 * Stores eighteen captured values, among them a Board, a List, a String and a Modifier, and when
 * invoked with a Composer and an Int forwards every one of them in order, followed by those two,
 * to one function.
 */
package org.telvara.words.ui.detail.board

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import org.telvara.words.engine.Board
import org.telvara.words.ui.detail.DragSource

class WordsBoardExternalSyntheticLambda4(
    val `f$0`: Board,
    val `f$1`: List<*>,
    val `f$2`: Int?,
    val `f$3`: Boolean,
    val `f$4`: String,
    val `f$5`: Function2<*, *, *>,
    val `f$6`: Function2<*, *, *>,
    val `f$7`: DragSource?,
    val `f$8`: Function3<*, *, *, *>,
    val `f$9`: Function1<*, *>,
    val `f$10`: Function1<*, *>,
    val `f$11`: Function0<*>,
    val `f$12`: Function2<*, *, *>,
    val `f$13`: Offset?,
    val `f$14`: Modifier,
    val `f$15`: Int,
    val `f$16`: Int,
    val `f$17`: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Nullable fields such as the Int?, DragSource? and Offset? pass through as they are, with no
     * null check here.
     */
    override fun invoke(p1: Composer, p2: Int): Any? =
        `$r8$lambda$SFYoDEkzT0S3vCqZbxyA3cu7Gsc`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, p1, p2)
}
