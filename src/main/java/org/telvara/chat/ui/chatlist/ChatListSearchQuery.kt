package org.telvara.chat.ui.chatlist

/**
 * Bound reference that forwards each string to viewModel.updateSearchQuery.
 */
private fun searchQueryUpdater(
    viewModel: ChatListViewModel,
): (String) -> Unit = viewModel::updateSearchQuery
