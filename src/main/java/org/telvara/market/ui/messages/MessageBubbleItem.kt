package org.telvara.market.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.market.model.Message

@Composable
private fun LazyItemScope.MessageBubbleItem(
    items: List<Message>,
    index: Int,
    mine: String?,
) {
    val message = items[index]
    // When mine is null, no non-null sender counts as mine.
    Bubble(message, isMine = message.sender == mine)
}
