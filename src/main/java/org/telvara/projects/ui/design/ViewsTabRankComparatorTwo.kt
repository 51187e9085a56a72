/*
 * Orders views by rank in ascending order, so views with equal ranks compare as 0 and their
 * relative order is decided by the sort that uses this comparator.
 */
package org.telvara.projects.ui.design

import org.telvara.projects.model.ProjectView

internal class ViewsTabRankComparatorTwo : Comparator<ProjectView> {
    override fun compare(
        a: ProjectView,
        b: ProjectView,
    ): Int = compareValues(
            a.rank,
            b.rank,
        )
}
