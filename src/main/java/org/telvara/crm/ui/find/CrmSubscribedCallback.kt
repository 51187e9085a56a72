/*
 * Each time it runs, calls the stored onCrmSubscribed lambda, adding nothing else.
 */
package org.telvara.crm.ui.find

internal class CrmSubscribedCallback(private val onCrmSubscribed: () -> Unit) : () -> Unit {
    override fun invoke() {
        onCrmSubscribed()
    }
}
