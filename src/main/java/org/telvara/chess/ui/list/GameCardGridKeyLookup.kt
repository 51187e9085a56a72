package org.telvara.chess.ui.list

// Key lookup of the first items() block: index -> item -> key(item).
internal class GameCardGridKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Keys returned here must be unique within the list, or Compose rejects them.
     */
    override fun invoke(idx: Int): Any? {
        return this.key.invoke(this.items.get(idx))
    }
}
