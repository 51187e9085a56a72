package org.telvara.settings.ui.interests

import org.telvara.settings.api.Interest

/** Maps a list index to the content type of the interest at that position in [items]. */
class InterestItemContentTypeLookup(
    private val contentType: (Interest) -> Any?,
    private val items: List<Interest>,
) : (Int) -> Any? {
    /**
     * index must lie within items; contentType may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
