package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Click handler that reports the id of the given object.
internal class ObjectClickAction(
  private val onObjectClick: (String) -> Unit,
  private val obj: ProjectObject,
) : Function0<Unit> {
  override fun invoke() {
    // Only the object's id is reported, never the object itself.
    onObjectClick(obj.id)
  }
}
