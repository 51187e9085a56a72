/*
 * Adapts a per-redirect content-type function to the index-based form a lazy list asks for.
 */
package org.telvara.wikis.ui.redirects

import org.telvara.wikis.model.Redirect

class RedirectsItemContentType(
    private val contentType: (Redirect) -> Any?,
    private val items: List<Redirect>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
