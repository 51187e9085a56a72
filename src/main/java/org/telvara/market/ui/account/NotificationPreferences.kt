package org.telvara.market.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.StateFlow
import org.telvara.market.R
import org.telvara.market.lib.NotificationPreferencesStore
import org.telvara.market.ui.components.MarketPage
import javax.inject.Inject

/** Each notification topic with its label and description. */
val NOTIFICATION_TOPICS = listOf(
    Triple("order_buyer", R.string.market_notifications_topic_order_buyer, R.string.market_notifications_topic_order_buyer_desc),
    Triple("order_seller", R.string.market_notifications_topic_order_seller, R.string.market_notifications_topic_order_seller_desc),
    Triple("subscription_buyer", R.string.market_notifications_topic_subscription_buyer, R.string.market_notifications_topic_subscription_buyer_desc),
    Triple("subscription_seller", R.string.market_notifications_topic_subscription_seller, R.string.market_notifications_topic_subscription_seller_desc),
    Triple("bid_placed", R.string.market_notifications_topic_bid_placed, R.string.market_notifications_topic_bid_placed_desc),
    Triple("auction_outbid", R.string.market_notifications_topic_auction_outbid, R.string.market_notifications_topic_auction_outbid_desc),
    Triple("auction_ended", R.string.market_notifications_topic_auction_ended, R.string.market_notifications_topic_auction_ended_desc),
    Triple("auction_cancelled", R.string.market_notifications_topic_auction_cancelled, R.string.market_notifications_topic_auction_cancelled_desc),
    Triple("message", R.string.market_notifications_topic_message, R.string.market_notifications_topic_message_desc),
    Triple("review_received", R.string.market_notifications_topic_review_received, R.string.market_notifications_topic_review_received_desc),
    Triple("review_responded", R.string.market_notifications_topic_review_responded, R.string.market_notifications_topic_review_responded_desc),
    Triple("listing_moderation", R.string.market_notifications_topic_listing_moderation, R.string.market_notifications_topic_listing_moderation_desc),
    Triple("account_moderation", R.string.market_notifications_topic_account_moderation, R.string.market_notifications_topic_account_moderation_desc),
    Triple("account_stripe", R.string.market_notifications_topic_account_stripe, R.string.market_notifications_topic_account_stripe_desc),
    Triple("report_reporter", R.string.market_notifications_topic_report_reporter, R.string.market_notifications_topic_report_reporter_desc),
    Triple("report_target", R.string.market_notifications_topic_report_target, R.string.market_notifications_topic_report_target_desc),
)

@HiltViewModel
class NotificationPreferencesViewModel @Inject constructor(
    private val store: NotificationPreferencesStore,
) : ViewModel() {
    /** The topics turned off. */
    val disabled: StateFlow<Set<String>> = store.disabled

    fun setEnabled(topic: String, enabled: Boolean) = store.setEnabled(topic, enabled)
}

@Composable
fun NotificationPreferencesScreen(navController: NavController, model: NotificationPreferencesViewModel = hiltViewModel()) {
    val disabled by model.disabled.collectAsState()
    MarketPage(stringResource(R.string.market_notifications_title), navController) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.market_notifications_subtitle), style = MaterialTheme.typography.bodyMedium)
            NOTIFICATION_TOPICS.forEach { (topic, label, description) ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(label), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(description), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = topic !in disabled, onCheckedChange = { model.setEnabled(topic, it) })
                }
            }
        }
    }
}
