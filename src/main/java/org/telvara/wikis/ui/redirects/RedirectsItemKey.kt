/*
 * Adapts a per-redirect key function to index lookups; an out-of-range index throws.
 */
package org.telvara.wikis.ui.redirects

import org.telvara.wikis.model.Redirect

class RedirectsItemKey(
    private val key: (Redirect) -> Any,
    private val items: List<Redirect>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
