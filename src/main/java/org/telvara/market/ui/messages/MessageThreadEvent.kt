/*
 * One-off thread events: a failed operation with its error, or an appended message.
 */
package org.telvara.market.ui.messages

import org.telvara.android.api.MochiError
import org.telvara.market.model.Message

sealed interface MessageThreadEvent {
    data class Error(val error: MochiError) : MessageThreadEvent
    data class Appended(val message: Message) : MessageThreadEvent
}
