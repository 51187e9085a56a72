/*
 * Orders views by rank in ascending order using compareValues, which puts a null rank before any
 * non-null rank.
 */
package org.telvara.projects.ui.design

import org.telvara.projects.model.ProjectView

internal class ViewsTabRankComparatorOne : Comparator<ProjectView> {
    override fun compare(
        a: ProjectView,
        b: ProjectView,
    ): Int = compareValues(
            a.rank,
            b.rank,
        )
}
