package org.telvara.feeds.ui.settings

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list index to the key computed for that item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
