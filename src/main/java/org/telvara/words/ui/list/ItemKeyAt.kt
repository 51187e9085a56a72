package org.telvara.words.ui.list

/**
 * Per-index key for [LazyListScope.items] indexed overload.
 */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Index must be within items or this throws; keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
