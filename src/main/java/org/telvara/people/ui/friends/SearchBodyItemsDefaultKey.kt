package org.telvara.people.ui.friends

import org.telvara.people.model.User

/**
 * Default per-user key function, returning null for every user it is given.
 */
internal object SearchBodyItemsDefaultKey : (User) -> Any? {
    override fun invoke(item: User): Any? = null
}
