package org.telvara.market.ui.selling

// Synthetic item-key lambda bound to the items list.
internal class ItemKeyFromItems(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items. List.get throws IndexOutOfBoundsException otherwise.
        return this.key.invoke(this.items.get(index))
    }
}
