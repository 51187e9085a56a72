package org.telvara.words.ui.dialog

/**
 * Maps an item index to the key of the item at that index.
 */
class FriendsListKeyDefault(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException, and key must never return null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
