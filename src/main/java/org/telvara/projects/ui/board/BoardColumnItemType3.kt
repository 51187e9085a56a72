package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Items have no content type; the index is still looked up in the list.
class BoardColumnItemType3(
  private val items: List<ProjectObject>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // The lookup throws for an index outside the list.
    items[index]
    // Returning null puts every item under one content type.
    return null
  }
}
