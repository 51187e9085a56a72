/*
 * Orders items, cast to Group, by name using the supplied string comparator.
 */
package org.telvara.feeds.ui.settings

import java.util.Comparator
import org.telvara.feeds.model.Group

internal class LoadGroupsComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T) = c.compare((o1 as Group).name, (o2 as Group).name)
}
