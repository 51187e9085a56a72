/*
 * Gives every views-list index a null content type. The list lookup still throws for out-of-range
 * indices.
 */
package org.telvara.crm.ui.design

import org.telvara.crm.model.CrmView

internal class ViewsTabContentTypeLambda(private val items: List<CrmView>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
