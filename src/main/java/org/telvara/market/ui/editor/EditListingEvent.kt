/*
 * One-time outcomes the listing editor reports to its screen: a published listing's id, a
 * deletion, an error or a short message.
 */
package org.telvara.market.ui.editor

import org.telvara.android.api.MochiError

sealed class EditListingEvent {
    data class Published(val id: Long) : EditListingEvent()
    data object Deleted : EditListingEvent()
    data class Error(val error: MochiError) : EditListingEvent()
    data class Toast(val message: String) : EditListingEvent()
}
