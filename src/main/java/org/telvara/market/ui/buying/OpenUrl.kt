package org.telvara.market.ui.buying

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.market.R

/** Opens a payment or provider page in a Custom Tab; with no browser, says so in the snackbar. */
fun openUrl(context: Context, url: String, snackbar: SnackbarHostState, scope: CoroutineScope) {
    try {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    } catch (e: ActivityNotFoundException) {
        scope.launch { snackbar.showSnackbar(context.getString(R.string.market_checkout_browser_unavailable)) }
    }
}
