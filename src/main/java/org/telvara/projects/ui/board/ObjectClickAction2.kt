package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Click handler that reports the id of the given object.
internal class ObjectClickAction2(
  private val onObjectClick: (String) -> Unit,
  private val obj: ProjectObject,
) : Function0<Unit> {
  override fun invoke() {
    // The id is read on each click, not when built.
    onObjectClick(obj.id)
  }
}
