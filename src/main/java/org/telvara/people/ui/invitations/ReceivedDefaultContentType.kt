package org.telvara.people.ui.invitations

private data object ReceivedDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
