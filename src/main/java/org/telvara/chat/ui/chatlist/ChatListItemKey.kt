package org.telvara.chat.ui.chatlist

// `items(count, key)` passes the key a single `Int` index, so this maps the index
// to its item and applies the item key function to it.
internal class ChatListItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Count passed to items() must equal items.size, or indexing throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
