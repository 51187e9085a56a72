/*
 * Fills a screen's content area with a loading spinner, an error text or the sale's order body,
 * chosen from the current UI state. It is a function object that receives the scaffold padding. It
 * reads state through the passed State and opens dialogs or toggles the audit section by flipping
 * the passed MutableState flags, so whoever owns those flags decides what follows. Review replies
 * and buyer messaging go through the view model. Messaging navigates only when the view model
 * invokes its callback.
 */
package org.telvara.market.ui.selling

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import org.telvara.android.api.userMessage
import org.telvara.market.R
import org.telvara.market.navigation.MarketApp

/**
 * Implements the composable function type, so an instance can be passed wherever padding-taking
 * content is expected.
 */
class SaleDetailScreenBoxContent(
    private val serverUrl: String,
    private val viewModel: SaleDetailViewModel,
    private val
    reviewFailedFallback: String,
    private val navController: NavController,
    private val state: State<SaleDetailUiState>,
    private val auditExpanded: MutableState<Boolean>,
    private val shipDialogOpen: MutableState<Boolean>,
    private val refundDialogOpen: MutableState<Boolean>,
    private val disputeDialogOpen: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier.fillMaxSize().padding(padding)
        )
        {
            // Copied to a local so the null check below smart-casts it for the body and the
            // messaging lambda.
            val order = state.value.order
            // Spinner and error replace the content only while no order is held. With an order
            // present, isLoading or error still falls through to the body.
            if (state.value.isLoading && order == null) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            } else if (state.value.error != null && order == null) {
                // Uses the string resource when the user message turns out to be empty text.
                val errMsg = state.value.error!!.userMessage().toString().ifEmpty { stringResource(R.string.market_sale_load_failed) }
                Text(
                    text = errMsg,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(24.dp)
                )
            } else if (order != null) {
                // With no order, no loading and no error, the box stays empty. Messaging builds
                // its route from the listing id and the value passed back by the view model.
                SaleDetailBody(
                    order = order,
                    state = state.value,
                    serverUrl = serverUrl,
                    auditExpanded = auditExpanded.value,
                    onToggleAudit = { auditExpanded.value = !auditExpanded.value },
                    onOpenShip = { shipDialogOpen.value = true },
                    onOpenRefund = { refundDialogOpen.value = true },
                    onOpenDispute = { disputeDialogOpen.value = true },
                    onRespondReview = { text ->
                        viewModel.respondToReview(text, reviewFailedFallback)
                    },
                    onMessageBuyer = {
                        viewModel.messageBuyer { navController.navigate(MarketApp.messageThread(order.listing.id.toString(), it.toString())) }
                    }
                )
            }
        }
    }
}
