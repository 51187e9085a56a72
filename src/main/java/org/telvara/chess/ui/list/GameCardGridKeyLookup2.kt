package org.telvara.chess.ui.list

// Key lookup of the second items() block: index -> item -> key(item).
internal class GameCardGridKeyLookup2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside the items list throws instead of yielding null.
     */
    override fun invoke(idx: Int): Any? {
        return this.key.invoke(this.items.get(idx))
    }
}
