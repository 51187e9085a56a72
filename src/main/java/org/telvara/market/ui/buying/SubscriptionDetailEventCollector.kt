package org.telvara.market.ui.buying

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class SubscriptionDetailEventCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<SubscriptionDetailEvent> {
    override suspend fun emit(value: SubscriptionDetailEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so later events wait their turn.
        when (value) {
            is SubscriptionDetailEvent.Toast -> snackbar.showSnackbar(value.message)
        }
    }
}
