package org.telvara.market.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.api.AccountStatus
import org.telvara.market.api.StripeStatus
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.buying.openUrl
import org.telvara.market.ui.components.MarketPage
import javax.inject.Inject

data class SellerSettingsUiState(
    val isLoading: Boolean = true,
    val account: AccountStatus = AccountStatus(),
    val stripe: StripeStatus = StripeStatus(),
    val busy: Boolean = false,
    val error: MochiError? = null,
)

/** Becoming a seller: activate selling, connect the payment provider, check it, open its dashboard. */
@HiltViewModel
class SellerSettingsViewModel @Inject constructor(
    private val repo: MarketRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SellerSettingsUiState())
    val state: StateFlow<SellerSettingsUiState> = _state.asStateFlow()

    private val _pages = Channel<String>(Channel.BUFFERED)

    /** Provider pages to open (onboarding, dashboard). */
    val pages: Flow<String> = _pages.receiveAsFlow()

    init {
        refresh()
    }

    private fun run(block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            try {
                block()
                _state.update { it.copy(busy = false, isLoading = false) }
            } catch (e: Exception) {
                _state.update { it.copy(busy = false, isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun refresh() = run {
        val account = repo.account()
        val stripe = if (account.seller) repo.stripeStatus() else StripeStatus()
        _state.update { it.copy(account = account, stripe = stripe) }
    }

    fun activate() = run { if (!_state.value.account.active) repo.activate(); _state.update { it.copy(account = repo.activateSeller()) } }

    fun connect() = run { _pages.send(repo.stripeOnboarding(RETURN_URL).url) }

    fun openDashboard() = run { _pages.send(repo.stripeDashboard().url) }

    private companion object {
        const val RETURN_URL = "mochi://market/account/seller"
    }
}

@Composable
fun SellerSettingsScreen(navController: NavController, model: SellerSettingsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(Unit) { model.pages.collect { openUrl(context, it, snackbar, scope) } }
    val connected = state.stripe.chargesEnabled && state.stripe.payoutsEnabled
    MarketPage(stringResource(R.string.market_seller_settings_title), navController) { padding ->
        if (state.isLoading) return@MarketPage LoadingState()
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                stringResource(
                    when {
                        !state.account.seller -> R.string.market_seller_status_not_activated
                        !connected -> R.string.market_seller_status_setup_incomplete
                        else -> R.string.market_seller_status_active
                    },
                ),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                stringResource(
                    when {
                        !state.account.seller -> R.string.market_seller_payments_activate_first
                        connected -> R.string.market_seller_payments_connected
                        else -> R.string.market_seller_payments_not_connected
                    },
                ),
            )
            state.error?.let { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) }
            when {
                !state.account.seller -> Button(onClick = model::activate, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(if (state.busy) R.string.market_seller_activating else R.string.market_seller_activate_action))
                }
                !connected -> Button(onClick = model::connect, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.market_seller_connect_stripe))
                }
                else -> Button(onClick = model::openDashboard, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.market_seller_open_dashboard))
                }
            }
            if (state.account.seller) {
                OutlinedButton(onClick = model::refresh, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.market_seller_check_status))
                }
            }
            SnackbarHost(snackbar)
        }
    }
}
