/*
 * Turns a per-Crm key function into a lookup by list index over a fixed list.
 */
package org.telvara.crm.ui.find

import org.telvara.crm.model.Crm

class ItemKeyLookupAlt(private val key: (Crm) -> Any?, private val items: List<Crm>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
