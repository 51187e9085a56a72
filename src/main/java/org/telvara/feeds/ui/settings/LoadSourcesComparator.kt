/*
 * Orders items, cast to Source, by name, or by url when the name is blank, using the supplied
 * string comparator.
 */
package org.telvara.feeds.ui.settings

import java.util.Comparator
import org.telvara.feeds.model.Source

internal class LoadSourcesComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T) = c.compare(
        (o1 as Source).name.ifBlank { o1.url },
        (o2 as Source).name.ifBlank { o2.url },
    )
}
