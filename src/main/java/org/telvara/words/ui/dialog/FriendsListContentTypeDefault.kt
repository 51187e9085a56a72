package org.telvara.words.ui.dialog

/**
 * Maps an item index to the content type of the item at that index.
 */
class FriendsListContentTypeDefault(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, and a null content type is passed through unchanged.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
