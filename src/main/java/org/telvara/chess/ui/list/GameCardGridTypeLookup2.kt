package org.telvara.chess.ui.list

// Content-type lookup of the second items() block: index -> item -> contentType(item).
internal class GameCardGridTypeLookup2(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The items list is fixed at construction, so idx must stay within its size.
     */
    override fun invoke(idx: Int): Any? {
        return this.contentType.invoke(this.items.get(idx))
    }
}
