package org.telvara.chat.ui.settings

import org.telvara.chat.model.ChatMember

/**
 * Adapts a per-member key function to an index-based lookup over items.
 */
internal class MemberKeyLookup(
    private val key: ((ChatMember) -> Any),
    private val items: List<ChatMember>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
