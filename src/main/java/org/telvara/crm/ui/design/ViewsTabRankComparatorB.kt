/*
 * Sorts views by ascending rank through compareValues. Views with the same rank compare as equal.
 */
package org.telvara.crm.ui.design

import org.telvara.crm.model.CrmView

/** Orders views by rank. */
internal class ViewsTabRankComparatorB<T>() : Comparator<CrmView> {
    override fun compare(
        first: CrmView,
        second: CrmView
    ): Int = compareValues(first.rank, second.rank)
}
