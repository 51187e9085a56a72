package org.telvara.settings.ui.replication

// Maps a list index to the content type of the item at that index.
private class ItemContentTypeOf(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws; a null result is a valid shared type.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
