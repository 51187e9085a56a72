package org.telvara.projects.ui.board

import org.telvara.projects.model.ProjectObject

// Click handler that reports the id of the given object.
internal class ObjectClickAction3(
  private val onObjectClick: (String) -> Unit,
  private val obj: ProjectObject,
) : Function0<Unit> {
  override fun invoke() {
    // Reports the id; the handler receives nothing else about the object.
    onObjectClick(obj.id)
  }
}
