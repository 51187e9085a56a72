/*
 * Turns a per-user key mapping into a lookup by list index.
 */
package org.telvara.settings.ui.systemusers

import org.telvara.settings.api.SystemUser

internal class ItemsKeyProvider(
    private val key: (SystemUser) -> Any,
    private val items: List<SystemUser>,
) : (Int) -> Any {
    /**
     * The index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
