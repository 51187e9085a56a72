/*
 * Immutable screen state for a message thread, whose defaults describe the screen before anything
 * has loaded.
 */
package org.telvara.market.ui.messages

import org.telvara.android.api.MochiError
import org.telvara.market.model.MarketThread
import org.telvara.market.model.Message
import org.telvara.market.model.ThreadListingPreview

data class MessageThreadUiState(
    val thread: MarketThread? = null,
    val listing: ThreadListingPreview = ThreadListingPreview(),
    val messages: List<Message> = emptyList(),
    val draft: String = "",
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val error: MochiError? = null,
)
