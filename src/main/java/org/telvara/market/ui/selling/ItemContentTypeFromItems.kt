package org.telvara.market.ui.selling

// Synthetic content-type lambda bound to the items list.
internal class ItemContentTypeFromItems(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The content type is looked up by position, so an out-of-range index throws.
        return this.contentType.invoke(this.items.get(index))
    }
}
