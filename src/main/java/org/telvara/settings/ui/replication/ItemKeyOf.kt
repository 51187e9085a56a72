package org.telvara.settings.ui.replication

// Maps a list index to the key of the item at that index.
private class ItemKeyOf(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Keys must be unique across items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
