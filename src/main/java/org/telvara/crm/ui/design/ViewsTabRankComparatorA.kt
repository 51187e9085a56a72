/*
 * Compares two views by rank alone, giving ascending order. Equal ranks compare as zero.
 */
package org.telvara.crm.ui.design

import org.telvara.crm.model.CrmView

/** Orders views by rank. */
internal class ViewsTabRankComparatorA<T>() : Comparator<CrmView> {
    override fun compare(
        first: CrmView,
        second: CrmView
    ): Int = compareValues(first.rank, second.rank)
}
