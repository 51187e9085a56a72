/*
 * Shows one snackbar per event: the savedToast text for Saved, or the userMessage text of the
 * error for Error.
 */
package org.telvara.market.ui.account

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage

internal class AccountSettingsScreenSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
    private val savedToast: String,
) : FlowCollector<AccountSettingsEvent> {
    override suspend fun emit(value: AccountSettingsEvent) {
        // emit suspends while showSnackbar runs, so the next event waits until this snackbar is
        // gone.
        when (value) {
            is AccountSettingsEvent.Saved -> snackbarHostState.showSnackbar(savedToast)
            is AccountSettingsEvent.Error -> snackbarHostState.showSnackbar(userMessage(value.error))
        }
    }
}
