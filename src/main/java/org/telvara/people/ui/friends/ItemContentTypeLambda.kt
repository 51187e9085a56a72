package org.telvara.people.ui.friends

/**
 * Maps a LazyColumn item index to the content type of the item at that index.
 */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Reads items when called, so index must be valid for that list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
