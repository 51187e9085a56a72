/*
 * Orders items, cast to Member, by name using the supplied string comparator.
 */
package org.telvara.feeds.ui.settings

import java.util.Comparator
import org.telvara.feeds.model.Member

internal class LoadMembersComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T) = c.compare((o1 as Member).name, (o2 as Member).name)
}
