/*
 * Content-type function for the views list that reads the item and then returns null for every
 * index.
 */
package org.telvara.projects.ui.design

import org.telvara.projects.model.ProjectView

internal class ViewsTabItemTypeLambda(
    private val items: List<ProjectView>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
