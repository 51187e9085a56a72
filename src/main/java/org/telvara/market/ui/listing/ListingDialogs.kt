/*
 * Compose forms for reporting a listing and bidding on an auction, both drawn in Panel. Each keeps
 * its input and a submitting flag in remembered state and runs the suspend onSubmit in a coroutine
 * scope tied to the composition. On success it shows a toast and dismisses, and in every case it
 * re-enables the submit button in finally. ReportDialog keeps its failure flag to itself.
 * BidDialog checks the amounts in minor units before submitting and passes messages out through
 * onError, so the caller holds the error text and hands it back as error.
 */
package org.telvara.market.ui.listing

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Auction
import org.telvara.market.model.Currency

/**
 * Each pair is the value sent with the report and its label resource; the list order is the order
 * of the radio rows, and the first entry is the starting selection.
 */
private val REPORT_REASONS = listOf(
    "spam" to R.string.market_report_reason_spam,
    "misleading" to R.string.market_report_reason_misleading,
    "counterfeit" to R.string.market_report_reason_counterfeit,
    "prohibited" to R.string.market_report_reason_prohibited,
    "inappropriate" to R.string.market_report_reason_inappropriate,
    "other" to R.string.market_report_reason_other,
)

/** A form in a panel at the foot of the screen: title, fields, then its two actions. */
@Composable
private fun Panel(
    onDismissRequest: () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    Surface(tonalElevation = 6.dp, shadowElevation = 6.dp) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The title slot is wrapped in the titleMedium style, so a plain Text passed as title
            // takes that style.
            androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.titleMedium, title)
            text()
            // Buttons sit at the end of the row, dismiss before confirm.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                dismissButton()
                confirmButton()
            }
        }
    }
}

/** Asks why a listing is reported and sends the report. */
@Composable
fun ReportDialog(onSubmit: suspend (reason: String, details: String) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the sent value of the chosen reason, not its label.
    var reason by remember { mutableStateOf(REPORT_REASONS.first().first) }
    var details by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the launched coroutine.
    val success = stringResource(R.string.market_report_dialog_success)
    Panel(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.market_report_dialog_title)) },
        text = {
            Column(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.market_report_dialog_reason_label), style = MaterialTheme.typography.titleSmall)
                REPORT_REASONS.forEach { (value, label) ->
                    Row(Modifier.fillMaxWidth().selectable(reason == value) { reason = value }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason == value, onClick = { reason = value })
                        Text(stringResource(label))
                    }
                }
                OutlinedTextField(details, { details = it }, label = { Text(stringResource(R.string.market_report_dialog_details_label)) }, modifier = Modifier.fillMaxWidth())
                // Shown after a submit whose onSubmit threw.
                if (failed) Text(stringResource(R.string.market_report_dialog_failed), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !submitting,
                onClick = {
                    submitting = true
                    scope.launch {
                        try {
                            // Exceptions from onSubmit are caught here; the view model's report
                            // throws on failure for this reason.
                            onSubmit(reason, details)
                            Toast.makeText(context, success, Toast.LENGTH_SHORT).show()
                            onDismiss()
                        } catch (e: Exception) {
                            failed = true
                        } finally {
                            // Runs on both paths, including after onDismiss on success.
                            submitting = false
                        }
                    }
                },
            ) {
                Text(stringResource(if (submitting) R.string.market_report_dialog_submitting else R.string.market_report_dialog_submit))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.market_report_dialog_cancel)) } },
    )
}

/** A bid on an auction, at least its minimum, with an optional ceiling for bidding on the bidder's behalf. */
@Composable
fun BidDialog(
    auction: Auction,
    currency: Currency,
    error: String?,
    onError: (String?) -> Unit,
    onSubmit: suspend (amount: Long, ceiling: Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var amountText by remember { mutableStateOf("") }
    var ceilingText by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    // The formatted minimum feeds the invalid-amount message.
    val minimum = formatPrice(auction.minimum, currency)
    // These messages are resolved during composition so the onClick lambda can use them.
    val invalidAmount = stringResource(R.string.market_bid_dialog_invalid_amount, minimum)
    val invalidCeiling = stringResource(R.string.market_bid_dialog_invalid_ceiling)
    val failed = stringResource(R.string.market_bid_dialog_failed)
    val success = stringResource(R.string.market_bid_dialog_success)
    Panel(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.market_bid_dialog_title)) },
        text = {
            Column(Modifier.fillMaxWidth()) {
                // A high of zero or less is shown as no bids yet.
                Text(
                    if (auction.high > 0) stringResource(R.string.market_bid_dialog_current_high, formatPrice(auction.high, currency))
                    else stringResource(R.string.market_bid_dialog_no_bids_yet),
                )
                OutlinedTextField(amountText, { amountText = it }, label = { Text(stringResource(R.string.market_bid_dialog_amount_label)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(ceilingText, { ceilingText = it }, label = { Text(stringResource(R.string.market_bid_dialog_ceiling_label)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Text(stringResource(R.string.market_bid_dialog_ceiling_help), style = MaterialTheme.typography.bodySmall)
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !submitting,
                onClick = {
                    val amount = toMinorUnits(amountText, currency)
                    val ceiling = toMinorUnits(ceilingText, currency).takeIf { it > 0 }
                    when {
                        // The amount must reach the minimum and be positive, e.g. with a minimum
                        // of 500, 400 is rejected; with a minimum of 0, 0 is still rejected.
                        amount < auction.minimum || amount <= 0 -> onError(invalidAmount)
                        // A ceiling below the amount is rejected, e.g. amount 600 with ceiling
                        // 550, while a ceiling equal to the amount passes.
                        ceiling != null && ceiling < amount -> onError(invalidCeiling)
                        else -> {
                            submitting = true
                            // Clears any earlier message before the bid is sent.
                            onError(null)
                            scope.launch {
                                try {
                                    onSubmit(amount, ceiling)
                                    Toast.makeText(context, success, Toast.LENGTH_SHORT).show()
                                    onDismiss()
                                } catch (e: Exception) {
                                    // Any failure shows the same generic message, not the one the
                                    // exception carries.
                                    onError(failed)
                                } finally {
                                    submitting = false
                                }
                            }
                        }
                    }
                },
            ) {
                Text(stringResource(if (submitting) R.string.market_bid_dialog_submitting else R.string.market_bid_dialog_submit))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.market_bid_dialog_cancel)) } },
    )
}
