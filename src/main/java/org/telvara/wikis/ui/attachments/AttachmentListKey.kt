/*
 * Turns a per-attachment key function into index lookups; duplicate keys make the lazy list throw.
 */
package org.telvara.wikis.ui.attachments

import org.telvara.wikis.model.Attachment

internal class AttachmentListKey(
    private val key: (Attachment) -> Any,
    private val items: List<Attachment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
