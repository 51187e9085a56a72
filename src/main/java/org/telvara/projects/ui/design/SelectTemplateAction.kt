/*
 * Wraps a template and a callback into a no-argument function that passes the template.
 */
package org.telvara.projects.ui.design

import org.telvara.projects.model.Template

private class SelectTemplateAction(
    private val onSelectTemplate: (Template) -> Unit,
    private val template: Template,
) : () -> Unit {
    override fun invoke() {
        onSelectTemplate(template)
    }
}
