/*
 * Orders items, cast to Account, by label using the supplied string comparator; items of other
 * types fail the cast.
 */
package org.telvara.feeds.ui.settings

import java.util.Comparator
import org.telvara.android.model.Account

internal class LoadAiAccountsComparator<T>(private val c: Comparator<String>) : Comparator<T> {
    override fun compare(o1: T, o2: T) = c.compare((o1 as Account).label, (o2 as Account).label)
}
