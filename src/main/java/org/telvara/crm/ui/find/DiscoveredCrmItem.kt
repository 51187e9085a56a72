/*
 * Lazy-list item content that draws the Crm at a given index as a DiscoveredCrmCard, with the
 * card's subscribe button wired to the view model.
 */
package org.telvara.crm.ui.find

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.telvara.crm.model.Crm

class DiscoveredCrmItem(private val items: List<Crm>, private val viewModel: FindCrmsViewModel, private val onCrmSubscribed: () -> Unit, private val uiStateDelegate: State<FindCrmsUiState>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(items: LazyItemScope, index: Int) {
        // this.items is needed because the LazyItemScope parameter is also named items and would
        // shadow the list.
        val crm = this.items[index]
        // A card shows as subscribing when subscribingId equals the Crm's fingerprint, or its id
        // if the fingerprint is empty. The action is remembered across recompositions until
        // viewModel, crm or the callback changes.
        DiscoveredCrmCard(crm=crm, isSubscribing=uiStateDelegate.value.subscribingId == crm.fingerprint.ifEmpty { crm.id }, onSubscribe=remember(viewModel, crm, onCrmSubscribed) { CrmSubscribeActionAlt(viewModel, crm, onCrmSubscribed) })
    }
}
