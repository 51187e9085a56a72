/*
 * Same subscribe action, except that it wraps the completion lambda in CrmSubscribedCallbackAlt
 * instead.
 */
package org.telvara.crm.ui.find

import org.telvara.crm.model.Crm

internal class CrmSubscribeActionAlt(private val viewModel: FindCrmsViewModel, private val crm: Crm, private val onCrmSubscribed: () -> Unit) : () -> Unit {
    override fun invoke() {
        viewModel.subscribe(crm, CrmSubscribedCallbackAlt(onCrmSubscribed))
    }
}
