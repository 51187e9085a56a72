/*
 * Lets a lazy list ask for a content type by index by applying a per-friend function.
 */
package org.telvara.chat.ui.settings

import org.telvara.chat.model.Friend

/** LazyListScope content-type adapter: (index) -> contentType(items[index]). */
class ItemContentTypeAt(
    private val contentType: (Friend) -> Any?,
    private val items: List<Friend>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
