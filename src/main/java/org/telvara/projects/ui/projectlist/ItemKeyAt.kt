package org.telvara.projects.ui.projectlist

/** Maps a list index to the key of the item at that index. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The key is computed on each call; an index outside items throws.
     */
    override fun invoke(index: Int) = items[index].let(key)
}
