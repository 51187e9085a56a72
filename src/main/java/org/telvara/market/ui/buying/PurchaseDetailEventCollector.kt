package org.telvara.market.ui.buying

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.market.R

private class PurchaseDetailEventCollector(
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val scope: CoroutineScope
) : FlowCollector<PurchaseDetailEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so events are handled
     * one at a time and later ones wait.
     */
    override suspend fun emit(value: PurchaseDetailEvent) { when (value) {
        is PurchaseDetailEvent.Toast -> snackbar.showSnackbar(value.message)
        is PurchaseDetailEvent.OpenUrl -> openUrl(
            context,
            value.url,
            snackbar,
            scope
        )
        is PurchaseDetailEvent.DownloadAsset -> snackbar.showSnackbar(
            context.getString(R.string.market_asset_download) + " #${value.assetId}"
        )
    } }
}
