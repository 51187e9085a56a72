/*
 * A Compose gate that chooses what to show from the bootstrap view model's stage. It shows a
 * centred spinner while booting or bootstrapping and the caller's sign-in screen when a login is
 * needed. It can also show a list of remembered accounts, a reactivation prompt with the purge
 * date and the last error, or, once ready, the app content. Buttons only call the view model; its
 * stage flow then moves the gate on. GateColumn gives the account and reactivation screens one
 * centred, padded column.
 */
package org.telvara.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat

/**
 * The app's gate: shows sign-in, the account choice or the reactivation prompt until the
 * session is ready, then [content]; each session starts it afresh, a language change keeps its page.
 */
@Composable
fun AppGate(
    viewModel: AppBootstrapViewModel,
    onRecreateForLocale: () -> Unit,
    login: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val stage by viewModel.stage.collectAsState()
    when (val s = stage) {
        AuthStage.Booting, AuthStage.Bootstrapping -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        AuthStage.NeedsLogin -> login()
        is AuthStage.NeedsAccountChoice -> GateColumn {
            Text(stringResource(R.string.bootstrap_welcome_back), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.bootstrap_choose_account))
            // One button per remembered account. continueAs restores that account's stored
            // session, or, if it has none, sends the gate to sign-in.
            s.accounts.forEach { account ->
                Button(onClick = { viewModel.continueAs(account) }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.bootstrap_continue_as, account.name))
                }
            }
            // Besides showing sign-in, this stops the account list from being offered again until
            // a session has bootstrapped.
            TextButton(onClick = viewModel::signInDifferently) { Text(stringResource(R.string.bootstrap_sign_in_differently)) }
        }
        is AuthStage.NeedsReactivation -> GateColumn {
            // Collected only on this screen. Each reactivate attempt clears the error first and
            // sets it on failure.
            val error by viewModel.error.collectAsState()
            Text(stringResource(R.string.reactivation_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.reactivation_body_dated, LocalFormat.current.formatDate(s.purge)))
            error?.let { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) }
            Button(onClick = viewModel::reactivate, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.reactivation_reactivate))
            }
            OutlinedButton(onClick = viewModel::signOut, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.reactivation_sign_out))
            }
        }
        is AuthStage.Ready -> {
            // Keyed on epoch, so the effect runs once per Ready value. Each bootstrap or language
            // change raises epoch, so a changed locale recreates the activity once and
            // recomposition does not repeat it.
            LaunchedEffect(s.epoch) { if (s.recreateForLocale) onRecreateForLocale() }
            content()
        }
    }
}

@Composable
private fun GateColumn(content: @Composable () -> Unit) {
    // spacedBy with CenterVertically puts 12dp between items and centres the whole group
    // vertically.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
