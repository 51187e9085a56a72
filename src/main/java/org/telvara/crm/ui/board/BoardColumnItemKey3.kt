/*
 * Builds a lazy-list key from an index and its item through key.
 */
package org.telvara.crm.ui.board

class BoardColumnItemKey3(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items.get(index))
}
