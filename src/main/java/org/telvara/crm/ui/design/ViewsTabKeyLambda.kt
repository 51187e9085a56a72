/*
 * Adapts a key function that takes an index and a view into an index-only lookup over the given
 * list.
 */
package org.telvara.crm.ui.design

import org.telvara.crm.model.CrmView

internal class ViewsTabKeyLambda(private val key: (Int, CrmView) -> Any, private val items: List<CrmView>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items.get(index))
}
