/*
 * When invoked, hands its stored template to the selection callback.
 */
package org.telvara.crm.ui.design

import org.telvara.crm.model.Template

internal class TemplateSelectAction(
    private val onSelectTemplate: (Template) -> Unit,
    private val template: Template,
) : () -> Unit {


    override fun invoke() {
        onSelectTemplate(template)
    }
}
