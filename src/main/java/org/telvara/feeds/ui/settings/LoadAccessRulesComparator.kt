/*
 * Orders items, cast to AccessRule, by their name, or by subject when name is null, using the
 * supplied string comparator.
 */
package org.telvara.feeds.ui.settings

import java.util.Comparator
import org.telvara.android.model.AccessRule

internal class LoadAccessRulesComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T) =
        c.compare((o1 as AccessRule).let { it.name ?: it.subject }, (o2 as AccessRule).let { it.name ?: it.subject })
}
