/*
 * Sorts game messages by ascending created value; null created values sort first.
 */
package org.telvara.words.ui.detail

import org.telvara.words.model.GameMessage

class MessagesByCreatedComparator : Comparator<GameMessage> {
    override fun compare(a: GameMessage, b: GameMessage): Int = compareValues(a.created, b.created)
}
