package org.telvara.chat.ui.settings

import org.telvara.chat.model.ChatMember

/**
 * Gives every member the same null content type, so all share one kind.
 */
internal object NullContentType : (ChatMember) -> Any? {

    override fun invoke(member: ChatMember): Any? = null
}
