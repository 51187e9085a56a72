/*
 * Adapts a per-user content-type function into an index-based one over the items.
 */
package org.telvara.people.ui.friends

import org.telvara.people.model.User

internal class SearchBodyItemsContentType(private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
