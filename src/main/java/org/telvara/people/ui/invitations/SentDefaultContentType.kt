package org.telvara.people.ui.invitations

private data object SentDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
