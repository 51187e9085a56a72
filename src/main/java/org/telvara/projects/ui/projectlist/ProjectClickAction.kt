/*
 * Wraps a project click as a no-argument function that reports the project's fingerprint, or its
 * id when the fingerprint is empty.
 */
package org.telvara.projects.ui.projectlist

import org.telvara.projects.model.Project

internal class ProjectClickAction(
    private val project: Project,
    private val onProjectClick: (String) -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        onProjectClick(project.fingerprint.ifEmpty { project.id })
    }
}
