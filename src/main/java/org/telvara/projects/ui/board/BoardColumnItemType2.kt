package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Items have no content type; the index is still looked up in the list.
class BoardColumnItemType2(
  private val items: List<ProjectObject>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // The list lookup stays so an invalid index throws.
    items[index]
    // No content type, so all items are treated alike.
    return null
  }
}
