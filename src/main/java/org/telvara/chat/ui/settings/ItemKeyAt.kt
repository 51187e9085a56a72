/*
 * Lets a lazy list ask for an item key by index by applying a per-friend function.
 */
package org.telvara.chat.ui.settings

import org.telvara.chat.model.Friend

/** LazyListScope item-key adapter: (index) -> key(items[index]). */
class ItemKeyAt(
    private val key: (Friend) -> Any,
    private val items: List<Friend>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
