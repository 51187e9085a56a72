/*
 * Click callback that forwards the captured object's id to onObjectClick.
 */
package org.telvara.crm.ui.board

import org.telvara.crm.model.CrmObject

class BoardColumnObjectClick(
    private val onObjectClick: (String) -> Unit,
    private val obj: CrmObject,
) : () -> Unit {
    override fun invoke() {
        onObjectClick(obj.id)
    }
}
