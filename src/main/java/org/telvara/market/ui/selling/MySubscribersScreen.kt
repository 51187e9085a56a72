/*
 * Shows a seller's subscribers as a paged list, recomposing whenever the view model's state flow
 * emits. The screen picks one of three views: an error message only when nothing has loaded yet,
 * an empty state once loading has finished with no rows, and otherwise an infinite list that asks
 * the view model for further pages. Each row is drawn by SubscriberRow, and tapping the buyer name
 * opens that buyer's public profile when the subscription carries a buyer id.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatRelativeTime
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.InfiniteList
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.Subscription
import org.telvara.market.navigation.MarketApp
import org.telvara.market.ui.components.StatusBadge

@Composable
fun MySubscribersScreen(navController: NavController, model: MySubscribersViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()

    Scaffold { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                // The error only replaces the screen while the list is empty, so a failed later
                // page leaves the rows already loaded on screen.
                state.error != null && state.subscriptions.isEmpty() -> {
                    // The branch condition has just checked that error is non-null. An empty user
                    // message falls back to the generic load-failed string.
                    Text(
                        state.error!!.userMessage().ifEmpty { stringResource(R.string.market_subscribers_load_failed) },
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                }
                // This branch requires that loading has stopped. During the first fetch the list
                // is empty but isLoading is true, so control reaches the else branch and
                // InfiniteList is given isLoading true.
                state.subscriptions.isEmpty() && !state.isLoading -> {
                    EmptyState(
                        Icons.Default.Group,
                        stringResource(R.string.market_subscribers_empty_title),
                        stringResource(R.string.market_subscribers_empty_subtitle)
                    )
                }
                else -> {
                    // InfiniteList decides when to call loadMore from the isLoading and hasMore
                    // flags passed in here.
                    InfiniteList(
                        items = state.subscriptions,
                        isLoading = state.isLoading,
                        hasMore = state.hasMore,
                        onLoadMore = model::loadMore
                    ) { sub ->
                        SubscriberRow(sub) {
                            // Only open the profile when the subscription carries a buyer id
                            sub.buyer.takeIf { it.isNotEmpty() }?.let {
                                navController.navigate(MarketApp.publicProfile(it))
                            }
                        }
                        // A thin divider follows every row, including the last.
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}

@Composable
private fun SubscriberRow(subscription: Subscription, onClick: () -> Unit) {
    val format = LocalFormat.current
    // A subscription with no currency is priced in GBP, so formatPrice always receives a currency.
    val currency = subscription.currency ?: Currency.GBP
    // Every interval other than YEARLY, including null, gets the monthly label.
    val intervalLabel = if (subscription.interval == Interval.YEARLY)
        stringResource(R.string.market_subscribers_interval_year)
    else
        stringResource(R.string.market_subscribers_interval_month)
    // The formatted amount and the interval label are joined with a single space.
    val priceText = "${formatPrice(subscription.amount, currency)} $intervalLabel"

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null or blank buyer name falls back to the raw buyer id. Only this text is
            // clickable, and its weight lets it take the spare width and ellipsize, while the
            // price keeps its natural width.
            Text(
                subscription.buyerName?.takeIf { it.isNotBlank() } ?: subscription.buyer,
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f).clickable(onClick = onClick),
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.width(8.dp))
            Text(priceText, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        // A missing title is treated as empty, so no subtitle line is drawn.
        val title = subscription.title ?: ""
        if (title.isNotEmpty()) {
            Text(
                title, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        Row(modifier = Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge label is the status enum's name in lower case. No badge is shown when the
            // status is null.
            subscription.status?.let { StatusBadge(it.name.lowercase()) }
            // Only a positive cancelled value shows the cancellation line. Zero or a negative
            // value hides it.
            if (subscription.cancelled > 0L) {
                Text(
                    stringResource(R.string.market_subscribers_cancels_on, formatRelativeTime(format, subscription.cancelled)),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
