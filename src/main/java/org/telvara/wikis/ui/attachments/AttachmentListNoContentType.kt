package org.telvara.wikis.ui.attachments

// Default content type for list items: always null.
internal object AttachmentListNoContentType : (Any?) -> Nothing? {
    /**
     * All items share the null type, so any item can reuse another's composition.
     */
    override fun invoke(item: Any?): Nothing? = null
}
