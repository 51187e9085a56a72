package org.telvara.chat.ui.settings

import org.telvara.chat.model.ChatMember

/**
 * Adapts a per-member content-type function to an index-based lookup over items.
 */
internal class MemberContentTypeLookup(
    private val contentType: ((ChatMember) -> Any?),
    private val items: List<ChatMember>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
