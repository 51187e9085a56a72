package org.telvara.words.ui.dialog

/**
 * Default contentType of the friends list: every item has a null content type.
 */
object FriendsListNullContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so every input, including null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
