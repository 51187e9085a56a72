package org.telvara.projects.ui.projectlist

/** Maps a list index to the content type of the item at that index. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The content type is computed on each call; an index outside items throws.
     */
    override fun invoke(index: Int) = items[index].let(contentType)
}
