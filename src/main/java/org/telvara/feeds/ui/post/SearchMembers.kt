/*
 * Suspends on the view model's member search and returns its mention suggestions unchanged.
 */
package org.telvara.feeds.ui.post

import org.telvara.android.ui.components.MentionSuggestion

internal suspend fun searchMembers(viewModel: PostDetailViewModel, query: String): List<MentionSuggestion> =
    viewModel.searchMembers(query)
