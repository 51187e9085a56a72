package org.telvara.settings.ui.interests

import org.telvara.settings.api.Interest

/** Maps a list index to the key of the interest at that position in [items]. */
class InterestItemKeyLookup(
    private val key: (Interest) -> Any,
    private val items: List<Interest>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
