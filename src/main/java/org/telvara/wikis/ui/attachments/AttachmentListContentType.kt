/*
 * Turns a per-attachment content-type function into the index-based form a lazy list expects,
 * looking items up by position.
 */
package org.telvara.wikis.ui.attachments

import org.telvara.wikis.model.Attachment

internal class AttachmentListContentType(
    private val contentType: (Attachment) -> Any?,
    private val items: List<Attachment>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
