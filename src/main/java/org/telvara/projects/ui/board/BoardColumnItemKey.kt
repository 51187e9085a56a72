package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Key of the item at an index, taken from the given key function.
class BoardColumnItemKey(
  private val key: Function2<Int, ProjectObject, Any>,
  private val items: List<ProjectObject>,
) : Function1<Int, Any> {
  /**
   * Throws for an index outside the list before the key function runs.
   */
  override fun invoke(index: Int): Any = key(index, items[index])
}
