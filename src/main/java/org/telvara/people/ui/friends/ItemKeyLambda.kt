package org.telvara.people.ui.friends

// Lambda used as `key` for the LazyColumn items.
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be valid for items, and keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
