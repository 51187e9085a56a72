/*
 * Shows a card asking the user to finish Stripe Connect onboarding, hidden once a status fetch
 * reports both charges and payouts enabled. Status comes from MarketRepository.stripeStatus on
 * first composition and again when Refresh is tapped. The main button asks stripeOnboarding for a
 * link and opens it in a Custom Tab. A shared busy flag lets only one button action run at a time,
 * and error holds the message shown under the body text.
 */
package org.telvara.market.ui.components

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.market.R
import org.telvara.market.repository.MarketRepository

/**
 * Inline banner prompting the user to complete Stripe Connect onboarding.
 * The banner refetches status on mount and hides itself once both charges
 * and payouts are enabled.
 */
@Composable
fun StripeOnboardingBanner(
    repository: MarketRepository,
    returnUrl: String,
    modifier: Modifier = Modifier,
    chargesEnabled: Boolean = false,
    payoutsEnabled: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The parameters only seed these states, and remember has no key, so values the caller passes
    // after the first composition are ignored.
    var charges by remember { mutableStateOf(chargesEnabled) }
    var payouts by remember { mutableStateOf(payoutsEnabled) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // This is resolved here because stringResource is composable and cannot be called inside the
    // click lambda or coroutine; both failure paths of the onboarding button reuse this one
    // captured string.
    val onboardingFailed = stringResource(R.string.market_stripe_onboarding_failed)

    // The Unit key runs this once per entry into composition. It never sets busy, so the buttons
    // stay enabled while it is in flight, and a failure leaves no error text.
    LaunchedEffect(Unit) {
        // Refetch status on mount.
        try {
            val s = repository.stripeStatus()
            charges = s.chargesEnabled
            payouts = s.payoutsEnabled
        } catch (_: Exception) {
            // Banner stays in its initial state; the user can retry.
        }
    }

    // The card is skipped only when both flags are true; for example, charges true and payouts
    // false still shows it. The effect above is declared first, so it still runs.
    if (charges && payouts) return

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.market_stripe_onboarding_title),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                stringResource(R.string.market_stripe_onboarding_body),
                style = MaterialTheme.typography.bodyMedium,
            )
            // This stays null until a failure and is cleared at the start of each button action.
            error?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.padding(top = 4.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The busy check inside onClick stops taps that arrive before recomposition
                // applies enabled = false. Because busy is shared with Refresh, only one request
                // from these buttons runs at a time.
                Button(
                    onClick = {
                        if (busy) return@Button
                        busy = true
                        error = null
                        scope.launch {
                            try {
                                val resp = repository.stripeOnboarding(returnUrl)
                                // A blank URL is treated like a thrown exception and shows the
                                // same message.
                                if (resp.url.isNotBlank()) {
                                    val tabs = CustomTabsIntent.Builder().build()
                                    tabs.launchUrl(context, Uri.parse(resp.url))
                                } else {
                                    error = onboardingFailed
                                }
                            } catch (_: Exception) {
                                error = onboardingFailed
                            } finally {
                                // The finally block resets busy after success, a blank URL or an
                                // exception, so both buttons become usable again.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                ) {
                    Text(
                        if (busy) {
                            // The label changes while the request is pending.
                            stringResource(R.string.market_stripe_onboarding_opening)
                        } else {
                            stringResource(R.string.market_stripe_onboarding_action)
                        },
                    )
                }
                OutlinedButton(
                    onClick = {
                        if (busy) return@OutlinedButton
                        busy = true
                        error = null
                        scope.launch {
                            try {
                                val s = repository.stripeStatus()
                                // If both flags come back true, the next recomposition reaches the
                                // early return and the card disappears.
                                charges = s.chargesEnabled
                                payouts = s.payoutsEnabled
                            } catch (e: Exception) {
                                // Unlike the onboarding button, Refresh shows a message built from
                                // the caught exception instead of the fixed resource string.
                                error = e.toMochiError().userMessage()
                            } finally {
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                ) {
                    Text("Refresh")
                }
            }
        }
    }
}
