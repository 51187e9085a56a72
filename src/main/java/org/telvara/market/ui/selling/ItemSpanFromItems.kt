/*
 * Adapts a per-item span function into an index-based one by looking up the item at each index in
 * the bound list and passing it, with the scope, to that function.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Synthetic item-span lambda bound to the items list.
internal class ItemSpanFromItems(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<*>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return this.span.invoke(scope, this.items.get(index))
    }
}
