package org.telvara.people.ui.groups

import kotlinx.coroutines.flow.FlowCollector

private class GroupDetailEventCollector(
    private val onBack: () -> Unit,
) : FlowCollector<GroupDetailViewModel.Event> {
    /**
     * Each NavigateBack emission calls onBack once; nothing is buffered or deduplicated here.
     */
    override suspend fun emit(value: GroupDetailViewModel.Event) {
        when (value) {
            GroupDetailViewModel.Event.NavigateBack -> onBack()
        }
    }
}
