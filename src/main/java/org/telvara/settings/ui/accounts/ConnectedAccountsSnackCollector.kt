/*
 * Flow collector that stores each emitted string in the snack state, replacing any earlier value.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedAccountsSnackCollector(private val snack: MutableState<String?>) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        snack.value = value
    }
}
