/*
 * Maps a list index to its item's key by passing items[index] to keySelector.
 */
package org.telvara.settings.ui.systemreplication

class ItemKeyByIndex(
    private val keySelector: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keySelector(items[index])
}
