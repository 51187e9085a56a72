/*
 * Adapts a per-user key function into index lookups, returning key(items[index]).
 */
package org.telvara.people.ui.friends

import org.telvara.people.model.User

internal class SearchBodyItemsKey(private val key: (User) -> Any,
    private val items: List<User>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
