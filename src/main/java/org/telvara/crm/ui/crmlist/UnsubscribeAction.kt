/*
 * Wraps unsubscribing one CRM, identified by its id, as a no-argument callback on the view model.
 */
package org.telvara.crm.ui.crmlist

import org.telvara.crm.model.Crm

internal class UnsubscribeAction(private val viewModel: CrmListViewModel, private val crm: Crm) : () -> Unit {
    override fun invoke() {
        viewModel.unsubscribe(crm.id)
    }
}
