/*
 * Renders the connected-accounts screen body as a lambda over scaffold padding: a spinner while
 * loading, an error message when loading failed, and otherwise a list with an add entry followed
 * by either an empty label or one row per account. Row and add callbacks do not open dialogs
 * themselves; they write the chosen account into caller-owned mutable states (adding, verifying,
 * settingsOf, deleting) or forward to the view model. A snack message, when set, is overlaid on
 * whichever branch shows and clears itself on dismiss.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.android.api.userMessage
import org.telvara.settings.api.ConnectedAccount

@Composable
internal fun ConnectedAccountsScreenBody(
    state: State<ConnectedAccountsUiState>,
    viewModel: ConnectedAccountsViewModel,
    adding: MutableState<Boolean>,
    verifying: MutableState<ConnectedAccount?>,
    settingsOf: MutableState<ConnectedAccount?>,
    deleting: MutableState<ConnectedAccount?>,
    snack: MutableState<String?>,
): @Composable (PaddingValues) -> Unit = { padding ->
    Box(Modifier.fillMaxSize().padding(padding)) {
        // Loading is checked before error, so an error stays hidden while loading is true; the
        // list appears only when neither holds.
        when {
            state.value.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            state.value.error != null -> Text(
                state.value.error!!.userMessage(),
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.align(Alignment.Center).padding(16.dp),
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The fixed keys "add" and "empty" plus account ids keep item identity stable
                // across recompositions; account ids must be unique, because LazyColumn rejects
                // duplicate keys.
                item(key = "add") {
                    AddAccountItem(onClick = { adding.value = true })
                }
                if (state.value.accounts.isEmpty()) {
                    item(key = "empty") {
                        EmptyAccountsLabel()
                    }
                } else {
                    items(
                        items = state.value.accounts,
                        key = { it.id },
                    ) { acct ->
                        AccountRow(
                            account = acct,
                            providers = state.value.providers,
                            onVerify = { verifying.value = acct },
                            onEdit = { settingsOf.value = acct },
                            onReconnect = { viewModel.reconnect(acct) },
                            onDisconnect = { deleting.value = acct },
                            onSaveSettings = { settings -> viewModel.updateSettings(acct, settings) },
                            onRemoveAccountFeature = { viewModel.removeAccountFeature(acct) },
                            onTest = TestAccountAction(viewModel to acct),
                            onSetAiDefault = SetAiDefaultAction(viewModel to acct),
                            onToggleNotify = ToggleNotifyDefaultAction(viewModel to acct),
                        )
                    }
                }
            }
        }
        // The banner is placed last in the Box, so it draws above the list or status; dismissing
        // sets the state to null, which removes it on the next recomposition.
        snack.value?.let { msg ->
            SnackBanner(message = msg, onDismiss = { snack.value = null })
        }
    }
}
