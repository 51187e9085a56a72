package org.telvara.chat.ui.chatlist

/**
 * Bound reference that forwards each string to viewModel.updateSearchQuery.
 */
internal fun searchQueryUpdater(
    viewModel: ChatListViewModel,
): (String) -> Unit = viewModel::updateSearchQuery
