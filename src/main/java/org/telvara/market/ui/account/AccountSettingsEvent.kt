/*
 * Closed event set: Saved carries nothing, Error carries the MochiError to report.
 */
package org.telvara.market.ui.account

import org.telvara.android.api.MochiError

sealed interface AccountSettingsEvent {
    object Saved : AccountSettingsEvent
    data class Error(val error: MochiError) : AccountSettingsEvent
}
