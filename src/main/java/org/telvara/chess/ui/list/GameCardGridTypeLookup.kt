package org.telvara.chess.ui.list

// Content-type lookup of the first items() block: index -> item -> contentType(item).
internal class GameCardGridTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Items that share a content type can reuse each other's composition while scrolling.
     */
    override fun invoke(idx: Int): Any? {
        return this.contentType.invoke(this.items.get(idx))
    }
}
