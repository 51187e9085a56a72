/*
 * Turns a per-user content-type mapping into a lookup by list index.
 */
package org.telvara.settings.ui.systemusers

import org.telvara.settings.api.SystemUser

internal class ItemsContentTypeProvider(
    private val contentType: (SystemUser) -> Any?,
    private val items: List<SystemUser>,
) : (Int) -> Any? {
    /**
     * The index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
