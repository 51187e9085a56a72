package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Items have no content type; the index is still looked up in the list.
class BoardColumnItemType(
  private val items: List<ProjectObject>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Kept so an out-of-range index still throws here.
    items[index]
    // Null gives every item the same content type.
    return null
  }
}
