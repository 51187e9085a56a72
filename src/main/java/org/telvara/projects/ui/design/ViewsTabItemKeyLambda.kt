/*
 * Adapts a key function that takes an index and a view into a key function that takes only the
 * index.
 */
package org.telvara.projects.ui.design

import org.telvara.projects.model.ProjectView

internal class ViewsTabItemKeyLambda(
    private val key: (Int, ProjectView) -> Any,
    private val items: List<ProjectView>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
