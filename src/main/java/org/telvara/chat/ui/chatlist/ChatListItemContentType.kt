package org.telvara.chat.ui.chatlist

// `items(count, contentType)` passes a single `Int` index, so this maps the index
// to its item and applies the item content type function to it.
internal class ChatListItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Count passed to items() must equal items.size here too, or indexing throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
