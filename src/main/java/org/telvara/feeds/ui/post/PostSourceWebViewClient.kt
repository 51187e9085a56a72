/*
 * Feeds WebView navigation events into Compose state: each page start clears loadError, main-frame
 * load errors set it, and history updates refresh canGoBack from the WebView.
 */
package org.telvara.feeds.ui.post

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class PostSourceWebViewClient(
    private val loadError: MutableState<String?>,
    private val canGoBack: MutableState<Boolean>,
) : WebViewClient() {
    // Every URL is loaded inside the WebView itself.
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean = false

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        // Clearing here lets a reload or new navigation hide an earlier error message.
        loadError.value = null
    }

    override fun doUpdateVisitedHistory(
        view: WebView?,
        url: String?,
        isReload: Boolean,
    ) {
        // A null view leaves canGoBack false.
        canGoBack.value = view?.canGoBack() == true
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Subresource failures, such as images or scripts, are ignored so one broken asset does
        // not mark the whole page as failed.
        if (request?.isForMainFrame == true) {
            loadError.value = error?.description?.toString() ?: "Unable to load page"
        }
    }
}
