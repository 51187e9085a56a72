/*
 * Turns a per-Crm content-type function into a lookup by list index over a fixed list.
 */
package org.telvara.crm.ui.find

import org.telvara.crm.model.Crm

class ItemContentTypeLookup(private val contentType: (Crm) -> Any?, private val items: List<Crm>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
